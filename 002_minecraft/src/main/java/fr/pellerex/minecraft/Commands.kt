/*
 * Handles the plugin's dragon command by matching the first argument against the alias lists in
 * MConf.aliases, then selecting, listing, killing, teleporting to or spawning the sending player's
 * dragons. With no arguments it shows help, even to the console; any other console use is refused.
 * Each branch checks its own permission, then works on an MPlayer built from the player's UUID,
 * reading its dragons and selection. Every path returns true, so Bukkit never prints the usage
 * text.
 */
package fr.pellerex.minecraft

import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.chat.ClickEvent
import net.md_5.bungee.api.chat.TextComponent
import org.bukkit.Bukkit
import org.bukkit.command.CommandExecutor
import org.bukkit.entity.Player

var cmd : CommandExecutor = CommandExecutor { sender, command, label, args ->
	val noperm = { sender.msg("&cYou don't have permission to do that.") }
	
	// Prints the version, then one line per alias group from getCmds, using the label the sender
	// typed.
	val help = {
		if(!sender.hasPermission("dragonistan.help")) noperm()
		else {
			sender.msg("&6DRAGONISTAN &7v"+dragonistan.description.version+"&8:")
			MConf.aliases.getCmds().forEach { sender.msg("&7/$label &6$it") }
		}
	}
	
	if(args.isEmpty()) help()
	else if(sender !is Player) sender.msg("You are not a player!")
	else {
		val player = sender
		var mplayer = MPlayer(player.uniqueId)
		// The argument is lowercased before matching, so only lowercase aliases can match; an
		// unknown subcommand shows help.
		when(args[0].toLowerCase()){
			in MConf.aliases.select -> {
				if(!player.hasPermission("dragonistan.select")) noperm()
				else {
					lateinit var dragon: Dragon
					// With an id argument, the dragon is found by its numeric id among the
					// player's own dragons; otherwise it is the dragon the player looks at within
					// 100.
					if(args.size != 1) {
						val id = args[1].toIntOrNull()
						if(id == null){
							player.msg(Lang.get("not-a-number"))
							return@CommandExecutor true
						}
						// A player with no dragons gets null here and is told the id is invalid.
						val uuid = mplayer.dragons?.find{Dragon(it).id == id}
						if(uuid == null){
							player.msg(Lang.get("invalid-id"))
							return@CommandExecutor true
						}
						dragon = Dragon(uuid)
					}
					else {
						val look = with(Target) { player.look(100) }
						if(look == null) {
							player.msg("&6You're not looking at a dragon!")
							return@CommandExecutor true
						}
						if(look.owner != player.uniqueId) {
							player.msg(Lang.get("not-yours"))
							return@CommandExecutor true
						}
						// Only the look path refuses a dragon that is already selected; selecting
						// by id reselects without a message.
						if(mplayer.selection == look.uuid) {
							player.msg(Lang.get("already-selected"))
							return@CommandExecutor true
						}
						dragon = look
					}
					mplayer.selection = dragon.uuid
					player.msg(Lang.get("now-selected").replace("%name%", dragon.name).replace("%id%", dragon.id.toString()))
				}
			}
			in MConf.aliases.list -> {
				if(!player.hasPermission("dragonistan.list")) noperm()
				else {
					val msgs = mutableListOf<TextComponent>().apply { add(Lang.get("dragon-list").text()) }
					mplayer.dragons?.forEach { 
						var color = ""
						val dragon = Dragon(it)
						val dgn = dragon.enderdragon
						// Red marks a dragon whose entity is missing or dead, gold the current
						// selection, and dark aqua any other.
						if(dgn == null || dgn.isDead) color += ChatColor.RED
						else if(it == mplayer.selection) color += ChatColor.GOLD
						else color += ChatColor.DARK_AQUA
						
						var msg = color + "- #"+dragon.id + ':'
						if(dragon.name != null) msg += " \"" + dragon.name + '"'
						
						// Without a live entity, the list falls back to the world of the last
						// recorded location, or "?" when there is none.
						if(dgn == null || dgn.isDead) msg += " " + Lang.get("dragon-list-world").replace("%world%",dragon.locations().last?.name ?: "?")
						else {
							msg += " ${Math.round(dgn.health)}/${Math.round(dragon.maxhealth)}"
							val ploc = player.location
							val loc = dgn.location

							// Distance is only shown in the same world, because Location.distance
							// throws across worlds.
							if(ploc.world == loc.world) msg += " " + Lang.get("dragon-list-distance").replace("%distance%",Math.round(ploc.distance(loc)).toString())
							else msg += " " + Lang.get("dragon-list-world").replace("%world%", loc.world.name)
						}
						
						// Clicking a line puts the select command for that id in the chat box.
						msgs.add(msg.text().apply { clickEvent = 
							ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/dragon sel ${dragon.id}") })
					}
					msgs.forEach { player.spigot().sendMessage(it) }
				}
			}
			in MConf.aliases.kill -> {
				if(!player.hasPermission("dragonistan.kill")) noperm()
				else mplayer.selection?.let {
					val dragon = Dragon(it)
					dragon.enderdragon?.let { dgn ->
						player.msg(Lang.get("dragon-killed").replace("%name%", dragon.name).replace("%id%", dragon.id.toString()))
						// The message is sent first, then setting health to zero kills the dragon.
						dgn.health = 0.0
					} ?: player.msg(Lang.get("dragon-not-found"))
				} ?: player.msg(Lang.get("no-selection"))
			}
			in MConf.aliases.teleport -> {
				if(!player.hasPermission("dragonistan.teleport")) noperm()
				else mplayer.selection?.let {
					val dragon = Dragon(it)
					dragon.enderdragon?.let { dgn ->
						player.teleport(dgn)
						// Mount the dragon one tick after the teleport
						Bukkit.getScheduler().runTaskLater(dragonistan, Runnable {
							dgn.addPassenger(player)
						}, 1L)
						player.msg(Lang.get("teleporter-teleported"))
					} ?: player.msg(Lang.get("dragon-not-found"))
				} ?: player.msg(Lang.get("no-selection"))
			}
			in MConf.aliases.spawn -> {
				if(!player.hasPermission("dragonistan.spawn")) noperm()
				else Dragon.spawn(mplayer, player.location)
			}
			else -> help()
		}
	}
	true
}

/**
 * Joins each alias group with commas, so a group of "sel" and "select" becomes "sel,select".
 */
fun MConf.aliases.getCmds(): List<String> 
	= listOf(select, list, kill, teleport, spawn).map{it.joinToString(",")}

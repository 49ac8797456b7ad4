/*
 * Intercepts player commands that match configured prefixes and holds them until the player types
 * /confirm. On each preprocess event the first config section whose "command" prefixes the input
 * is chosen; if the held item passes the section's "items" filter, the command is cancelled and
 * stored per player with a timeout task. The confirm handler marks the entry "executing" and
 * replays it through chat, which re-enters preprocess. That pass cancels the timer, removes the
 * entry and lets the command run.
 */
package fr.pellerex.minecraft

import fr.pellerex.minecraft.kotlin.*
import java.util.concurrent.TimeUnit
import org.bukkit.command.CommandSender
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.plugin.EventExecutor
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask

class CmdConfirm : JavaPlugin(){

    /**
     * Assigned by load(), which onEnable calls before registering the preprocess handler that
     * reads it.
     */
    lateinit var config: YamlConfiguration

    data class Confirmation(
            val task: BukkitTask, 
            val cmd: String, 
            var status: String
    )

    /**
     * Holds at most one confirmation per player, because a newer one replaces the older.
     */
    val players = mutableMapOf<Player, Confirmation>()

    var confirm: (sender: CommandSender, args: Array<String>) -> Unit = { sender, args ->
        if(sender !is Player) sender.msg("&cYou're not a player")
        else players[sender].apply {
            if(this == null) sender.msg("&cYou don't have any confirmation")
            else {
                // Only a pending entry is replayed, so a second /confirm before the entry is
                // removed does not run the command twice.
                if(status != "pending") sender.msg("&cAn internal error occured") 
                else {
                    status = "executing"
                    sender.chat(cmd)
                }
            }
        }
    }

    var reload: (sender: CommandSender, args: Array<String>) -> Unit = { sender, args ->
        try {
            load()
            sender.msg("&bConfig reloaded!")
        } catch(ex: Exception) {
            sender.msg(ex)
        }
    }

    var preprocess: (PlayerCommandPreprocessEvent) -> Unit = fn@{ e ->
        if(e.isCancelled) return@fn
        val input = e.message.lc
        val cmds = config.sections
        // The first matching section wins, so section order decides overlaps such as "/give" and
        // "/give diamond".
        val section = cmds.firstOrNull { input.startsWith(it.getString("command")) } ?: return@fn
        if(players.contains(e.player)) {
            val confirm = players[e.player] ?: return@fn
            // The confirmed command is being replayed, let it through; its timer ends here
            if(confirm.status == "executing") {
                confirm.task.cancel()
                players.remove(e.player)
                return@fn
            }
        }
        val item = e.player.inventory.itemInMainHand.type.name.lc
        val items = section.getStringList("items").map { it.lc }
        // An empty list or "all" matches any held item. With items [diamond_sword] while holding
        // air, the command runs unconfirmed.
        if(!items.contains(item) && !items.contains("all") && items.isNotEmpty()) return@fn
        e.isCancelled = true
        e.player.msg(section.getString("message"))
        // After "delay" seconds (30 if unset) the entry is dropped, so a later /confirm finds
        // nothing. A new pending confirmation replaces the old one, whose timer ends here.
        players[e.player]?.task?.cancel()
        players[e.player] = Confirmation(schedule(delay = section.getLong("delay", 30), unit = TimeUnit.SECONDS){
            players.remove(e.player)
        }, e.message, "pending")
    }

    override fun onEnable() {
        try {
            load()
            command("confirm", run = confirm)
            command("cmdconfirm", "cmdconfirm.reload", run = reload)
            // The executor keeps the lambda held at registration, even if preprocess is reassigned
            // later.
            val callback = preprocess
            server.pluginManager.registerEvent(
                    PlayerCommandPreprocessEvent::class.java,
                    object : Listener {},
                    EventPriority.NORMAL,
                    EventExecutor { _, event -> callback(event as PlayerCommandPreprocessEvent) },
                    this
            )
        } catch(ex: Exception) {
            warning(ex)
        }
    }

    fun load(){
        // On failure the assignment is skipped, so the previous config stays in place.
        config = load(dataFolder.get("config.yml"), "config.yml") ?: throw ex("Could not load config")
    }
}

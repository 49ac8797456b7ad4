/*
 * Each run scans every online player's line of sight for a non-vanilla dragon, makes it that
 * player's target after three sightings of the same dragon, and shows its name, level and health
 * on the player's action bar. Per-player View counters in views carry the streak between runs, and
 * target() runs before action() because its result turns the bar red.
 */
package fr.pellerex.minecraft

import java.util.UUID

import net.md_5.bungee.api.ChatColor.DARK_AQUA
import net.md_5.bungee.api.ChatColor.GOLD
import net.md_5.bungee.api.ChatColor.RED
import net.md_5.bungee.api.ChatMessageType.ACTION_BAR

import org.bukkit.Bukkit
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.BlockIterator

object Target : BukkitRunnable(){
    
    /**
     * Keyed by player UUID; keeps only the last dragon each player was seen looking at.
     */
    val views = mutableMapOf<UUID, View>()
     
    override fun run() = Bukkit.getOnlinePlayers().forEach { player-> 
        player.look(MConf.target_distance)?.let {
            it.run {target(player, this)}.run{action(player, it, this)}
        }
    }
    
    fun action(player: Player, dragon: Dragon, targeted: Boolean){
        
        val health = Math.round(dragon.enderdragon!!.health)
        val maxhealth = Math.round(dragon.maxhealth)

        val mplayer = MPlayer(player.uniqueId)
        
        var msg = ""
        if(targeted) msg += RED
        val owner = MPlayer(dragon.owner!!)
        msg += (mplayer.dragons ?: emptyList()).run {
            when {
                dragon.uuid == mplayer.selection -> GOLD
                this.contains(dragon.uuid) -> DARK_AQUA
                targeted -> "&c${owner.name}: "
                else -> "&c${owner.name}: "
            }
        }
        msg += Lang.get("look-info").replace("%name%", dragon.name)
            .replace("%level%", dragon.flevel)
            .replace("%health%", "$health/$maxhealth")
        
        player.spigot().sendMessage(ACTION_BAR, msg.text())
                
    }
    
    // Counts how many checks in a row a player has been looking at the same dragon
    class View(val dragonid: UUID){
        var i = 1
    }
    
    fun target(player: Player, dragon: Dragon): Boolean{
        
        val mplayer = MPlayer(player.uniqueId)
        
        if(dragon.uuid in (mplayer.dragons ?: emptyList())) return false
        if(dragon.uuid == mplayer.target) return false
        
        // The View is reused only for the same dragon, so looking at nothing keeps the streak,
        // while looking at another dragon restarts it at 1.
        val view = with(views[player.uniqueId]){
            if(this != null && this.dragonid == dragon.uuid) this
            else View(dragon.uuid).also { views[player.uniqueId] = it }
        }
        
        // Example: the first sighting creates i=1 and returns false (i becomes 2), the second
        // returns false (i becomes 3), and the third passes and sets the target.
        if(view.i < 3){
            return false.apply{ view.i++ }
        }
        
        with(mplayer) {
            target = dragon.uuid
        }
        
        val owner = MPlayer(dragon.owner!!)
        
        player.msg(Lang.get("now-targeted").replace("%name%", dragon.name).replace("%owner%", owner.player?.displayName ?: owner.name!!))
        owner.player?.msg(Lang.get("now-targeted-by").replace("%owner%", player.displayName).replace("%name%", dragon.name))
        
        return true
           
    }
    
    /**
     * Walks the blocks along the gaze; the return inside run leaves look at the first dragon found
     * near any block, giving null if that dragon is vanilla, and .run{ null } covers a walk that
     * finds none.
     */
    fun Player.look(distance: Int): Dragon? = BlockIterator(this, distance).forEach {
        val loc = it.location
        loc.world.getNearbyEntities(loc, 5.0, 5.0, 5.0)
            .find{ it != this && it != this.vehicle && it is EnderDragon }
            ?.run{ return Dragon(uniqueId).takeIf{it.vanilla == false} }
    }.run{ null }
    
}

/*
 * Hides ender dragon ambient sounds and world event 1028 from clients through ProtocolLib
 * adapters, and turns a player's own non-vanilla dragons toward them as they move. The adapters
 * only act after register adds them to the protocol manager, and the move handler only runs once
 * this object is registered as a Bukkit listener.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.ProtocolLibrary
import com.comphenix.protocol.events.PacketAdapter
import com.comphenix.protocol.events.PacketEvent

import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.entity.EnderDragon
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerMoveEvent

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

object Packets : Listener {

    val ambient = object : PacketAdapter(dragonistan, PacketType.Play.Server.NAMED_SOUND_EFFECT) {
        override fun onPacketSending(e: PacketEvent) {
            val packet = e.packet
            val sound = packet.soundEffects.read(0)
            // Cancelling the outgoing packet keeps that client from hearing the sound; other
            // sounds pass unchanged.
            if (sound == Sound.ENTITY_ENDERDRAGON_AMBIENT) e.isCancelled = true
        }
    }

    val steer = object : PacketAdapter(dragonistan, PacketType.Play.Client.STEER_VEHICLE) {
        override fun onPacketReceiving(e: PacketEvent) {
            try {
                val packet = e.packet
                val handle = packet.handle
                val o = handle.javaClass.getMethod("c").invoke(handle)
                val get = o as Boolean
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    val death = object : PacketAdapter(dragonistan, PacketType.Play.Server.WORLD_EVENT) {
        override fun onPacketSending(e: PacketEvent) {
            val packet = e.packet
            val id = packet.integers.read(0)
            if (id != null && id == 1028) e.isCancelled = true
        }
    }

    fun register() {
        listOf(ambient, death).forEach { ProtocolLibrary.getProtocolManager().addPacketListener(it) }
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after other handlers and skips moves
     * they cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onOwnerMove(e: PlayerMoveEvent) {
        // Scans a 10-block box around the player; each filter builds a fresh Dragon from the
        // entity's UUID.
        e.player.getNearbyEntities(10.0, 10.0, 10.0)
                .filter { it is EnderDragon }
                .filter { !Dragon(it.uniqueId).vanilla }
                .filter { Dragon(it.uniqueId).owner == e.player.uniqueId }
                // Straight above or below, there is no yaw to face.
                .filter { it.location.x != e.to.x || it.location.z != e.to.z }
                .forEach { entity -> entity.rotation = Pair(yawto(entity.location, e.to) - 180, 0F) }
    }

    /**
     * Returns the yaw that faces from one location toward another on the horizontal plane. For
     * example, from (0,0) toward x=0, z=1, acos(0) gives 90 and the result is 0. Toward z=-1, the
     * mirror makes 270 and the result is 180. Toward x=1, acos(1) gives 0 and the result is -90.
     */
    fun yawto(from: Location, to: Location): Float {
        val x = to.x - from.x
        val z = to.z - from.z
        val y = sqrt(x * x + z * z)
        // acos covers only 0..180. When z < 0, the next line mirrors it to 360 - yaw. If x and z
        // are both zero, y is zero and the result is NaN.
        var yaw = acos(x / y) * 180 / PI
        if (z < 0) yaw += abs(180 - yaw) * 2
        return yaw.toFloat() - 90
    }
}

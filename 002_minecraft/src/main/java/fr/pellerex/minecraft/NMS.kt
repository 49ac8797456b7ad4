/*
 * One-shot task: each run cancels its own scheduling first, then calls NMS() on every non-vanilla
 * ender dragon in all loaded worlds.
 */
package fr.pellerex.minecraft

import org.bukkit.Bukkit
import org.bukkit.entity.EnderDragon
import org.bukkit.scheduler.BukkitRunnable

object NMS : BukkitRunnable() {
    override fun run() {
        cancel()
        Bukkit.getWorlds()
                .map { it.entities }
                .flatten()
                .filterIsInstance<EnderDragon>()
                .map { Dragon(it.uniqueId) }
                .filter { !it.vanilla }
                .forEach { it.NMS() }
    }
}

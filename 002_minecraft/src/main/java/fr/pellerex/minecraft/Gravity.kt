package fr.pellerex.minecraft

import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.Vector

/**
 * Lowers every tamed dragon by the configured gravity on each run, through the server's own move, which honours
 * noclip.
 */
object Gravity : BukkitRunnable() {
    override fun run() = getAlldragons().forEach { with(Velocity) { it.move(Vector(0.0, -MConf.gravity, 0.0)) } }
}

package fr.pellerex.minecraft

import java.io.File
import java.util.UUID
import java.util.logging.*
import org.bukkit.*
import org.bukkit.entity.*

/**
 * The stand-in server with Dragonistan enabled once for all tests, as its listeners and timers are Kotlin objects.
 * Each player gets an area of his own, 1000 blocks from the others.
 */
object Host {
    val log = mutableListOf<String>()
    private val loggers = listOf("Dragonistan", "Server").map { Logger.getLogger(it) }
    val server: Server
    val world get() = server.worlds[0]
    val nether get() = server.worlds[1]
    /** A tamed dragon there before the first tick, the only pass of the NMS timer. */
    val early: EnderDragon
    private var players = 0

    init {
        loggers.forEach { it.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { log += record.message }
            override fun flush() {}
            override fun close() {}
        }) }
        File(".noads").delete()
        val dir = File("target/host").apply { deleteRecursively() }
        server = Server(dir)
        server.load(File("target/classes"))
        early = world.spawnEntity(Location(world, -1000.0, 100.0, 0.0), EntityType.ENDER_DRAGON) as EnderDragon
        Dragon(early.uniqueId).apply { owner = UUID.randomUUID(); level = 3 }
        server.tick()
    }

    /** A new player with every permission, at y 100 of his area, looking along +z. */
    fun player(op: Boolean = true): Player = server.join("P${++players}").apply {
        isOp = op
        teleport(Location(world, 1000.0 * players, 100.0, 0.0))
    }

    fun Player.at(x: Double, y: Double, z: Double) = location.add(x, y, z)

    /** A tamed dragon of the player, spawned as a hatched egg spawns it. */
    fun Player.dragon(x: Double, y: Double, z: Double) = Dragon.spawn(MPlayer(uniqueId), at(x, y, z))!!.let { it to it.enderdragon!! }

    fun wild(at: Location) = at.world.spawnEntity(at, EntityType.ENDER_DRAGON) as EnderDragon
}

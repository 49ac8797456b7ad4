/*
 * Checks the repeating tasks and the packet filter. The tests cover the one pass of the NMS timer
 * over dragons present before the first tick, the action-bar display and foreign-dragon targeting
 * of Target, and the fall caused by Gravity. They also cover which dragon sounds and world events
 * reach players, and dragons turning to face a moving owner. Ticks are advanced on the shared
 * server of Host, so each test's timing counts from wherever earlier tests left the clock.
 */
package fr.pellerex.minecraft

import com.comphenix.protocol.PacketType.Play.Server.NAMED_SOUND_EFFECT
import com.comphenix.protocol.PacketType.Play.Server.WORLD_EVENT
import com.comphenix.protocol.ProtocolLibrary
import com.comphenix.protocol.events.PacketContainer
import fr.pellerex.minecraft.Host.at
import fr.pellerex.minecraft.Host.dragon
import java.util.UUID
import org.bukkit.*
import org.bukkit.attribute.Attribute
import org.bukkit.entity.*
import org.bukkit.event.player.PlayerMoveEvent
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class TimersTest {
    val server = Host.server

    @Test
    fun `NMS sets tamed dragons hovering, kept, silent, resized, with their noclip and health, in one pass`() {
        val early = Host.early
        // The early dragon is level 3, so its max health is 220, at 10 per level above 200.
        assertEquals(listOf(EnderDragon.Phase.HOVER, false, true, 6f, 3f, false, 220.0), listOf(early.phase, early.removeWhenFarAway,
            early.handle.silent, early.handle.width, early.handle.height, early.handle.noclip, early.getAttribute(Attribute.GENERIC_MAX_HEALTH).baseValue))
        val late = Host.world.spawnEntity(Host.early.location.add(0.0, 0.0, 20.0), EntityType.ENDER_DRAGON) as EnderDragon
        Dragon(late.uniqueId).owner = UUID.randomUUID()
        server.tick(20)
        // A dragon tamed after the first tick keeps the circling phase, because the NMS pass ran
        // only once.
        assertEquals(EnderDragon.Phase.CIRCLING, late.phase)
    }

    @Test
    fun `Target shows the looked-at dragon on the action bar and targets a foreign one on the third check`() {
        val p = Host.player()
        val q = Host.player()
        val (_, mine) = p.dragon(0.0, 0.0, 10.0)
        server.tick(20)
        // After 20 ticks, the player looking at his own dragon sees its name, level and health.
        assertEquals("§6Dragon §7Lv.1 §c200/200", p.messages.last())
        mine.teleport(p.at(0.0, 0.0, -30.0))
        q.dragon(0.0, 0.0, 0.0).second.teleport(p.at(0.0, 0.0, 10.0))
        server.tick(40)
        assertEquals("§c${q.name}: Dragon §7Lv.1 §c200/200", p.messages.last())
        server.tick(20)
        // The test waits 40 ticks and then 20 more, so the third check after the switch targets
        // the foreign dragon and warns its owner, q.
        assertEquals(listOf("§cYou target Dragon of ${q.name}.", "§c§c${q.name}: Dragon §7Lv.1 §c200/200"), p.messages.takeLast(2))
        assertEquals("§c${p.name} targets your dragon Dragon.", q.messages.last())
    }

    @Test
    fun `Gravity lowers tamed dragons each second unless a block is in the way`() {
        val p = Host.player()
        val (_, free) = p.dragon(0.0, 0.0, 5.0)
        val (_, held) = p.dragon(5.0, 0.0, 5.0)
        held.location.add(0.0, -1.0, 0.0).block.type = Material.STONE
        server.tick(20)
        // In 20 ticks the free dragon drops from 100 to 99.9, while the one with stone beneath it
        // stays at 100.
        assertEquals(listOf(99.9, 100.0), listOf(free.location.y, held.location.y).map { Math.round(it * 10) / 10.0 })
    }

    @Test
    fun `the ambient sound and world event 1028 are dropped, an owner's dragons turn to face him`() {
        val p = Host.player()
        fun send(packet: PacketContainer) = packet.also { ProtocolLibrary.getProtocolManager().sendServerPacket(p, it) }
        val kept = listOf(send(PacketContainer(NAMED_SOUND_EFFECT).apply { soundEffects.write(0, Sound.ENTITY_ENDERDRAGON_GROWL) }),
            send(PacketContainer(WORLD_EVENT).apply { integers.write(0, 1000) }))
        send(PacketContainer(NAMED_SOUND_EFFECT).apply { soundEffects.write(0, Sound.ENTITY_ENDERDRAGON_AMBIENT) })
        send(PacketContainer(WORLD_EVENT).apply { integers.write(0, 1028) })
        // The growl sound and world event 1000 arrive unchanged, and the other two packets are
        // dropped.
        assertEquals(kept, p.packets)
        val (_, dragon) = p.dragon(0.0, 0.0, 8.0)
        server.pluginManager.callEvent(PlayerMoveEvent(p, p.location, p.at(1.0, 0.0, 0.0)))
        // After the player steps 1 block sideways, the dragon 8 blocks ahead turns 7.125 degrees,
        // which is atan(1/8).
        assertEquals(7.125, dragon.location.yaw.toDouble(), 1e-3)
    }
}

/*
 * Checks how the plugin judges damage events that involve tamed dragons. The helpers fire damage
 * and explode events through the shared server of Host and read back the verdict: whether the
 * event is cancelled, the scaled damage, and the dragon's XP, level, health and position. They
 * cover owner protection, protection through the Factions and FactionsUUID plugins, XP and
 * levelling, knockback, rider protections, block filtering in dragon explosions, and fireball
 * blasts that freeze the air. Every test shares the one plugin instance, so any switch a test
 * flips in MConf is set back afterwards.
 */
package fr.pellerex.minecraft

import com.massivecraft.factions.*
import com.massivecraft.factions.Faction as SavageFaction
import com.massivecraft.factions.entity.*
import com.massivecraft.factions.entity.Faction as MassiveFaction
import com.massivecraft.factions.entity.MPlayer as MassivePlayer
import fr.pellerex.minecraft.Host.at
import fr.pellerex.minecraft.Host.dragon
import org.bukkit.Material
import org.bukkit.Material.*
import org.bukkit.attribute.Attribute
import org.bukkit.entity.*
import org.bukkit.event.entity.*
import org.bukkit.event.entity.EntityDamageEvent.DamageCause.*
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class AttacksTest {
    val server = Host.server

    /**
     * The event is returned after it has been fired, so callers read the listeners' result from
     * isCancelled and damage.
     */
    fun hit(damager: Entity, victim: Entity, damage: Double = 5.0, cancelled: Boolean = false) =
        EntityDamageByEntityEvent(damager, victim, ENTITY_ATTACK, damage).also { it.isCancelled = cancelled; server.pluginManager.callEvent(it) }

    /** A hit out of the dragon's attack cooldown. */
    fun fresh(dragon: Entity, victim: Entity) = hit(dragon.also { Dragon(it.uniqueId).last_attack = 0 }, victim)

    /**
     * Enables factions support with the named plugin for a single test and disables it even when
     * the test throws, since MConf is shared by all tests.
     */
    fun factions(plugin: String, test: () -> Unit) {
        MConf.factions_enabled = true
        MConf.factions_plugin = plugin
        try { test() } finally { MConf.factions_enabled = false }
    }

    @Test
    fun `a tamed dragon or its fireball never hurts its owner`() {
        val p = Host.player()
        val (_, dragon) = p.dragon(0.0, 0.0, 5.0)
        val ball = (Host.world.spawnEntity(p.at(0.0, 0.0, 2.0), EntityType.FIREBALL) as Fireball).apply { shooter = dragon }
        // The owner is protected both from the dragon and from a fireball whose shooter is the
        // dragon, while another player is not.
        assertEquals(listOf(true, true, false), listOf(hit(dragon, p), hit(ball, p), hit(dragon, Host.player())).map { it.isCancelled })
    }

    @Test
    fun `with Factions, a faction with friendly fire off protects its members and friends`() = factions("Factions") {
        val owner = Host.player()
        val victim = Host.player()
        val (_, dragon) = owner.dragon(0.0, 0.0, 5.0)
        // With friendly fire off, the victim is protected while the owner shares his faction. The
        // protection ends when the owner moves to another faction, returns once that faction is an
        // ally, and ends again when friendly fire is turned back on.
        val home = MassiveFaction().apply { setFlag(MFlag.getFlagFriendlyire(), false) }
        val other = MassiveFaction()
        MassivePlayer.get(victim).faction = home
        MassivePlayer.get(owner).faction = home
        assertTrue(fresh(dragon, victim).isCancelled)
        MassivePlayer.get(owner).faction = other
        assertFalse(fresh(dragon, victim).isCancelled)
        home.setRelationWish(other, Rel.ALLY)
        assertTrue(fresh(dragon, victim).isCancelled)
        home.setFlag(MFlag.getFlagFriendlyire(), true)
        assertFalse(fresh(dragon, victim).isCancelled)
    }

    @Test
    fun `with SavageFactions or FactionsUUID, a no-PvP faction protects its members and allies`() = factions("FactionsUUID") {
        val owner = Host.player()
        val victim = Host.player()
        val (_, dragon) = owner.dragon(0.0, 0.0, 5.0)
        // The same sequence for the FactionsUUID branch, with no-PvP-in-territory in place of
        // friendly fire.
        val home = SavageFaction().apply { setNoPvPInTerritory(true) }
        val other = SavageFaction()
        FPlayers.getInstance().getByPlayer(victim).faction = home
        FPlayers.getInstance().getByPlayer(owner).faction = home
        assertTrue(fresh(dragon, victim).isCancelled)
        FPlayers.getInstance().getByPlayer(owner).faction = other
        assertFalse(fresh(dragon, victim).isCancelled)
        home.setRelationWish(other, Relation.ALLY)
        assertTrue(fresh(dragon, victim).isCancelled)
        home.setNoPvPInTerritory(false)
        assertFalse(fresh(dragon, victim).isCancelled)
    }

    @Test
    fun `accepted hits give XP, level up (several levels at once) and scale the damage, a hit within the cooldown is cancelled`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 5.0)
        val victim = Host.player()
        // At level 1 an accepted 4.6 hit is scaled by 1.1, and the hit leaves the dragon at 5 XP.
        assertEquals(4.6 * 1.1, hit(dragon, victim, 4.6).damage, 1e-9)
        assertEquals(5, Dragon(d.uuid).xp)
        assertTrue(hit(dragon, victim).isCancelled)
        // A timestamp one second in the past already falls outside the cooldown, like the 0 that
        // fresh sets.
        Dragon(d.uuid).last_attack = System.currentTimeMillis() - 1000
        // This hit raises the dragon to level 2 and is scaled by 1.2, and the new level lifts both
        // max health and current health from 200 to 210.
        assertEquals(195 * 1.2, hit(dragon, victim, 195.0).damage, 1e-9)
        assertEquals(2, Dragon(d.uuid).level)
        assertEquals(listOf(210.0, 210.0), listOf(dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).baseValue, dragon.health))
        assertEquals("§6Dragon reached level 2!", p.messages.last())
        Dragon(d.uuid).last_attack = 0
        // A 310 hit jumps straight from level 2 to level 5, and the last message names only the
        // final level. At 10 health per level, as from 200 to 210, the health reaches 240.
        hit(dragon, victim, 310.0)
        assertEquals(listOf(5, 240.0, 240.0, "§6Dragon reached level 5!"), listOf(Dragon(d.uuid).level, dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).baseValue, dragon.health, p.messages.last()))
    }

    @Test
    fun `a hit dragon gains XP and is knocked back 2 blocks from the attacker, unless cancelled or hit by its rider`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 5.0)
        val attacker = Host.player().apply { teleport(p.location) }
        val z = dragon.location.z
        hit(attacker, dragon, 3.0)
        hit(attacker, dragon, 3.0, true)
        // Only the accepted hit counts: the attacker stands at the owner's spot, 5 blocks behind
        // the dragon, and the dragon ends exactly 2 blocks further along z.
        assertEquals(z + 2, dragon.location.z, 1e-9)
        dragon.addPassenger(p)
        assertTrue(hit(p, dragon, 3.0).isCancelled)
        // The cancelled hit and the rider's own hit add nothing, so the 3 XP all comes from the
        // first 3.0 hit.
        assertEquals(3, Dragon(d.uuid).xp)
    }

    @Test
    fun `riders take no suffocation, lava or fall damage, and a slow dragon near a player neither pushes nor hurts him`() {
        val p = Host.player()
        val (_, dragon) = p.dragon(0.0, 0.0, 2.0)
        dragon.addPassenger(p)
        val hurt = listOf(SUFFOCATION, EntityDamageEvent.DamageCause.LAVA, FALL, FIRE).map { EntityDamageEvent(p, it, 2.0).also { e -> server.pluginManager.callEvent(e) } }
        // Suffocation, lava and fall damage are cancelled for a rider, while fire damage still
        // goes through.
        assertEquals(listOf(true, true, true, false), hurt.map { it.isCancelled })
        dragon.eject()
        fun move(dz: Double) = PlayerMoveEvent(p, p.location, p.at(0.0, 0.0, dz)).also { server.pluginManager.callEvent(it) }.isCancelled
        // With the dragon 2 blocks ahead and nearly still, a 2-block move of the player is
        // cancelled but a 1-block one is not, and a fall is cancelled as well. Once the dragon has
        // a speed of 3, the same 2-block move passes.
        assertEquals(true to false, move(-2.0) to move(-1.0))
        assertTrue(EntityDamageEvent(p, FALL, 2.0).also { server.pluginManager.callEvent(it) }.isCancelled)
        dragon.velocity = Vector(0.0, 0.0, 3.0)
        assertFalse(move(-2.0))
    }

    @Test
    fun `a tamed dragon's explosions spare and suffer dangerous blocks, break others only while charging, spare hard ones, drop the rest`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 10.0)
        // Places one block of each given type in a row 5 blocks below and fires an explosion whose
        // source is the dragon's first part.
        fun explode(vararg types: Material) = EntityExplodeEvent(dragon.parts[0], dragon.location,
            types.mapIndexed { i, t -> p.at(i + 1.0, -5.0, 10.0).block.apply { type = t } }.toMutableList(), 1f)
            .also { server.pluginManager.callEvent(it) }
        // Stone alone, with no dangerous block and no charge, cancels the whole explosion.
        assertTrue(explode(STONE).isCancelled)
        val wet = explode(WATER, STONE, OBSIDIAN, DIRT)
        assertFalse(wet.isCancelled)
        // With water in the blast, the water and the obsidian are taken out of the broken list,
        // while stone and dirt break and drop as items.
        assertEquals(listOf(STONE, DIRT), wet.blockList().map { it.type })
        assertEquals(190.0, dragon.health)
        // The water blast also costs the dragon 10 health and sets its vertical velocity to 5.
        assertEquals(5.0, Dragon(d.uuid).velocity.y)
        val drops = Host.world.getNearbyEntities(wet.location, 0.1, 0.1, 0.1).filterIsInstance<Item>()
        assertEquals(listOf(STONE, DIRT), drops.map { it.itemStack.type })
        assertEquals(listOf(DIRT), explode(Material.LAVA, DIRT).blockList().map { it.type })
        // In a second blast lava is filtered out as water was, and the health stays at 190.
        assertEquals(190.0, dragon.health)
    }

    @Test
    fun `a tamed dragon's fireball blast hits dragons within 2 blocks, its stored ice freezes the air around them for 8 seconds`() {
        val p = Host.player()
        val (d, shooter) = p.dragon(0.0, 0.0, -20.0)
        d.inventory = server.createInventory(null, 9, "").apply { setItem(0, ItemStack(ICE)) }
        // The wild victim is 30 blocks from the shooter and the fireball blows up 1 block from it,
        // which is within the 2-block reach.
        val victim = Host.wild(p.at(0.0, 0.0, 10.0))
        val ball = (Host.world.spawnEntity(p.at(0.0, 0.0, 9.0), EntityType.FIREBALL) as Fireball).apply { this.shooter = shooter }
        server.pluginManager.callEvent(EntityExplodeEvent(ball, ball.location, mutableListOf(), 1f))
        assertEquals(10, Dragon(d.uuid).xp)
        // The test checks one cell 3, -7, 7 from the victim's location that turns to packed ice;
        // 160 ticks at 20 ticks per second are the 8 seconds after which it is air again.
        val air = victim.location.add(3.0, -7.0, 7.0).block
        assertEquals(PACKED_ICE, air.type)
        server.tick(160)
        assertEquals(AIR, air.type)
    }
}

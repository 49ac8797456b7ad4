/*
 * Checks what player interactions do to tamed dragons: hatching eggs, mounting, renaming, healing,
 * charging, noclip, teleporters, remounting, shooting, and the stored inventory of a dragon. Each
 * test fires interact, interact-entity or dismount events through the shared server of Host. It
 * then reads the result from the dragon's saved record, the entity itself, the player's inventory
 * and the messages. Most message checks drop the first message, the birth notice that p.dragon
 * prints.
 */
package fr.pellerex.minecraft

import fr.pellerex.minecraft.Host.at
import fr.pellerex.minecraft.Host.dragon
import org.bukkit.Location
import org.bukkit.Material.*
import org.bukkit.block.Block
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.*
import org.bukkit.event.block.Action
import org.bukkit.event.block.Action.*
import org.bukkit.event.player.*
import org.bukkit.inventory.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.spigotmc.event.entity.EntityDismountEvent

class InteractsTest {
    val server = Host.server

    /**
     * The event carries whatever sits in hotbar slot 0, so hold must have filled the main hand
     * first.
     */
    fun click(p: Player, action: Action, block: Block? = null) =
        server.pluginManager.callEvent(PlayerInteractEvent(p, action, p.inventory.getItem(0), block, EquipmentSlot.HAND))

    /**
     * Clicks target the dragon's first part, not the dragon entity.
     */
    fun touch(p: Player, dragon: EnderDragon) = server.pluginManager.callEvent(PlayerInteractEntityEvent(p, dragon.parts[0], EquipmentSlot.HAND))

    /**
     * A null name leaves the item unnamed, which is the case the name tag test needs first.
     */
    fun hold(p: Player, type: org.bukkit.Material, amount: Int = 1, name: String? = null) =
        p.inventory.setItemInMainHand(ItemStack(type, amount).apply { itemMeta.displayName = name })

    @Test
    fun `an egg item or a placed egg hatches a tamed dragon, up to the cap`() {
        val p = Host.player()
        hold(p, DRAGON_EGG, 2, "Smaug")
        val ground = p.at(0.0, -1.0, 5.0).block.apply { type = STONE }
        click(p, RIGHT_CLICK_BLOCK, ground)
        val smaug = Dragon(MPlayer(p.uniqueId).selection!!)
        // Right-clicking the ground with a named egg stack hatches a dragon 5 blocks ahead that
        // bears the egg's name, selects it and uses one egg of two.
        assertEquals("Smaug" to 5.0, smaug.name to smaug.enderdragon!!.location.z)
        assertEquals(1, p.inventory.itemInMainHand.amount)
        p.inventory.setItemInMainHand(null)
        val egg = p.at(3.0, -1.0, 5.0).block.apply { type = DRAGON_EGG }
        click(p, RIGHT_CLICK_BLOCK, egg)
        assertEquals(AIR, egg.type)
        p.dragon(0.0, 0.0, -30.0)
        egg.type = DRAGON_EGG
        click(p, RIGHT_CLICK_BLOCK, egg)
        assertEquals("§cYou cannot have more dragons.", p.messages.last())
        // With two hatched dragons, the third from p.dragon reaches the cap of three, so the next
        // placed egg is refused and stays in place.
        assertEquals(DRAGON_EGG, egg.type)
    }

    @Test
    fun `right-clicking your dragon mounts and selects it, a wild or foreign one refuses`() {
        val p = Host.player()
        val q = Host.player()
        val (a, dragonA) = p.dragon(0.0, 0.0, 5.0)
        p.dragon(0.0, 0.0, -5.0)
        touch(p, dragonA)
        // Touching your own dragon mounts it and makes it the selection.
        assertEquals(dragonA to a.uuid, p.vehicle to MPlayer(p.uniqueId).selection)
        touch(q, Host.wild(q.at(0.0, 0.0, 5.0)))
        touch(q, dragonA)
        // q is refused first by a wild dragon and then by p's, and rides neither.
        assertEquals(listOf("§cThis dragon is wild.", "§cThis dragon is not yours."), q.messages)
        assertNull(q.vehicle)
    }

    @Test
    fun `a named name tag renames your dragon, an apple heals it by 10 up to its maximum`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 5.0)
        hold(p, NAME_TAG)
        touch(p, dragon)
        hold(p, NAME_TAG, 1, "Fafnir")
        touch(p, dragon)
        // The unnamed tag is refused and kept. The named one renames both the saved record and the
        // entity's custom name, is used up, and does not mount the player.
        assertEquals(listOf("Fafnir", "Fafnir"), listOf(Dragon(d.uuid).name, dragon.customName))
        assertEquals(AIR, p.inventory.itemInMainHand.type)
        assertNull(p.vehicle)
        dragon.health = 185.0
        hold(p, APPLE, 2)
        touch(p, dragon)
        touch(p, dragon)
        assertEquals(AIR, p.inventory.itemInMainHand.type)
        // Each of the two apples heals by 10: 185 to 195, then 195 to 200 because the heal stops
        // at the 200 maximum.
        assertEquals(listOf("§cName the name tag in an anvil first.", "§aYour dragon has a new name.", "§aFafnir now has 195.0 health.",
            "§aFafnir now has 200.0 health."), p.messages.drop(1))
    }

    @Test
    fun `a left click while riding charges along the look, once per time-between-charge, Velocity moves, slows and rams`() {
        val p = Host.player()
        p.teleport(p.location.apply { yaw = 90f })
        val (d, dragon) = p.dragon(0.0, 0.0, 0.0)
        dragon.addPassenger(p)
        click(p, LEFT_CLICK_AIR)
        // A rider yaw of 90 charges along -x at speed 4, and the dragon's yaw is stored as -90,
        // opposite the rider's.
        assertEquals(-4.0, Dragon(d.uuid).velocity.x, 1e-9)
        assertEquals(-90f, Dragon(d.uuid).yaw)
        p.handle.location.yaw = 0f
        click(p, LEFT_CLICK_AIR)
        // This second click falls inside time-between-charge, so the velocity keeps its old value
        // even though the rider now faces 0.
        assertEquals(-4.0, Dragon(d.uuid).velocity.x, 1e-9)
        Dragon(d.uuid).last_charge = 0
        click(p, LEFT_CLICK_AIR)
        // With last_charge reset, the click charges again along +z at speed 4.
        assertEquals(4.0, Dragon(d.uuid).velocity.z, 1e-9)

        val start = dragon.location.z
        val rammed = Host.wild(dragon.location.add(0.0, 0.0, 3.0))
        server.tick(2)
        assertEquals(start + 3.2, dragon.location.z, 1e-9)
        assertEquals(start + 6.2, rammed.location.z, 1e-9)
        // Over two ticks the dragon advances 3.2 and the wild dragon placed 3 blocks ahead is
        // rammed 3.2 further, to 6.2, losing 11 health; the rider also receives packets.
        assertEquals(189.0, rammed.health)
        assertTrue(p.packets.isNotEmpty())
        server.tick(12)
        assertEquals(0.0, Dragon(d.uuid).velocity.length())
        // After 12 more ticks the charge has slowed to a stop 11.806 blocks from the start.
        assertEquals(start + 11.806, dragon.location.z, 1e-3)
    }

    @Test
    fun `a feather while riding toggles noclip`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 0.0)
        dragon.addPassenger(p)
        hold(p, FEATHER)
        click(p, RIGHT_CLICK_AIR)
        assertTrue(Dragon(d.uuid).noclip && dragon.handle.noclip)
        click(p, RIGHT_CLICK_AIR)
        assertFalse(Dragon(d.uuid).noclip || dragon.handle.noclip)
        // Each feather click flips the flag in both the saved record and the entity handle.
        assertEquals(listOf("§7Noclip: true", "§7Noclip: false"), p.messages.drop(1))
    }

    @Test
    fun `a portal frame sets its world's teleporter, a nether star takes dragon and rider to the linked world's`() {
        val p = Host.player()
        val (_, dragon) = p.dragon(0.0, 0.0, 10.0)
        val frame = p.at(5.0, -1.0, 3.0).block.apply { type = ENDER_PORTAL_FRAME }
        click(p, RIGHT_CLICK_BLOCK, frame)
        // Clicking a frame moves the dragon to 5 blocks above the frame.
        assertEquals(frame.location.y + 5, dragon.location.y)
        p.teleport(Location(Host.nether, p.location.x, 60.0, 0.0))
        val netherFrame = p.at(5.0, -1.0, 3.0).block.apply { type = ENDER_PORTAL_FRAME }
        click(p, RIGHT_CLICK_BLOCK, netherFrame)
        // The unprepared nether frame is refused and the dragon stays in the overworld.
        assertEquals(Host.world, dragon.world)
        netherFrame.data = 4
        click(p, RIGHT_CLICK_BLOCK, netherFrame)
        // Once the frame's data is 4, the same click brings the dragon into the nether.
        assertEquals(Host.nether, dragon.world)

        dragon.addPassenger(p)
        hold(p, NETHER_STAR)
        click(p, RIGHT_CLICK_AIR)
        assertEquals(listOf(Host.world, Host.world), listOf(dragon.world, p.world))
        // The nether star carries dragon and rider to the overworld frame, the rider 1 block above
        // the dragon's 5, and the rider is remounted after a tick.
        assertEquals(frame.location.y + 6, p.location.y)
        server.tick()
        assertEquals(dragon, p.vehicle)
        netherFrame.type = AIR
        // Back in the overworld, the linked world's teleporter is the nether frame, now air, which
        // gives the destroyed message.
        click(p, RIGHT_CLICK_AIR)
        p.dragon(0.0, 0.0, -20.0).second.addPassenger(p)
        // A second dragon that never used a frame has no teleporter to go to.
        click(p, RIGHT_CLICK_AIR)
        assertEquals(listOf("§cPut an eye of ender in the frame to use it from another world.", "§cThe teleporter of that world is destroyed.",
            "§cYour dragon has no teleporter in that world."), p.messages.filter { it.startsWith("§c") })
    }

    @Test
    fun `leaving your dragon puts you back on it, unless a block in view is where you land`() {
        val p = Host.player()
        val (_, dragon) = p.dragon(0.0, 0.0, 0.0)
        server.pluginManager.callEvent(EntityDismountEvent(p, dragon))
        // With open air in view, a dismount puts the player back on the dragon.
        assertEquals(dragon, p.vehicle)
        dragon.eject()
        val stone = p.at(0.0, 0.0, 5.0).block.apply { type = STONE }
        server.pluginManager.callEvent(EntityDismountEvent(p, dragon))
        server.tick()
        assertNull(p.vehicle)
        // With stone 5 blocks ahead, the player is left off and lands 2 above the stone's y, at
        // its z.
        assertEquals(stone.location.y + 2 to stone.location.z, p.location.y to p.location.z)
    }

    @Test
    fun `a blaze rod or an end rod shoots from the dragon, paid with a stored fire charge`() {
        val p = Host.player()
        val (d, dragon) = p.dragon(0.0, 0.0, 0.0)
        dragon.addPassenger(p)
        hold(p, BLAZE_ROD)
        click(p, RIGHT_CLICK_AIR)
        d.inventory = server.createInventory(null, 9, "").apply { setItem(0, ItemStack(STONE)) }
        click(p, RIGHT_CLICK_AIR)
        d.inventory = server.createInventory(null, 9, "").apply { setItem(3, ItemStack(FIREBALL, 2)) }
        click(p, RIGHT_CLICK_AIR)
        // Without an inventory, and with only stone stored, the shot is refused; with two fire
        // charges in slot 3, the blaze rod shot uses one.
        assertEquals(1, Dragon(d.uuid).inventory!!.getItem(3).amount)
        hold(p, END_ROD)
        click(p, RIGHT_CLICK_AIR)
        assertNull(Dragon(d.uuid).inventory!!.getItem(3))
        val shots = Host.world.entities.filterIsInstance<Fireball>().filter { it.shooter == dragon }
        // The blaze rod fires a plain fireball and the end rod a dragon fireball, and the end rod
        // shot uses the last charge.
        assertEquals(listOf(false, true), shots.map { it is DragonFireball })
        assertEquals(List(2) { "§cYour dragon has no fire charge." }, p.messages.drop(1))
    }

    @Test
    fun `the stored inventory round-trips, and remove takes across stacks`() {
        val inv = server.createInventory(null, 18, "").apply {
            setItem(2, ItemStack(DIAMOND_SWORD).apply { durability = 5; addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 6) })
            setItem(7, ItemStack(FIREBALL, 3))
            setItem(9, ItemStack(FIREBALL, 2))
        }
        val back = Dragonistan.InventorySerializer.run { deser("Dragon", ser(inv)) }
        assertEquals(18, back.size)
        val sword = back.getItem(2)
        assertEquals(listOf(DIAMOND_SWORD, 5.toShort(), mapOf(Enchantment.DAMAGE_ALL to 6)), listOf(sword.type, sword.durability, sword.enchantments))
        // Removing 4 fire charges takes all 3 from slot 7 and 1 of the 2 in slot 9.
        with(Interacts) { back.remove(FIREBALL, 4) }
        assertNull(back.getItem(7))
        assertEquals(1, back.getItem(9).amount)
    }
}

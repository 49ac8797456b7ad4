/*
 * Tests the plug-in that keeps CrazyEnchantments off MMOItems. Use and interact events are
 * cancelled only for an item that is both, with one warning each. /nocrazymmo turns such an item's
 * enchantments into books, and it refuses the console, players without permission and other items.
 */
package fr.pellerex.minecraft

import java.io.File
import me.badbones69.crazyenchantments.api.*
import me.badbones69.crazyenchantments.api.events.EnchantmentUseEvent
import org.bukkit.*
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.*
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.io.TempDir

class NoCrazyMMOTest {
    @TempDir lateinit var dir: File
    lateinit var server: Server
    lateinit var alice: Player
    val message = "§cCrazyEnchantments do not work on MMOItems: /nocrazymmo turns them back into books."
    val ce = CrazyEnchantments.getInstance()
    val glowing = CEnchantment("Glowing")
    val blast = CEnchantment("Blast")

    /**
     * Here the MMOItems type tag alone makes an item count as an MMOItem; each pair adds that
     * enchantment at that level.
     */
    fun item(mmo: Boolean, vararg enchants: Pair<CEnchantment, Int>) = ItemStack(Material.DIAMOND_SWORD).apply {
        if (mmo) tags["MMOITEMS_ITEM_TYPE"] = "SWORD"
        enchants.forEach { ce.addEnchantment(this, it.first, it.second) }
    }

    @BeforeEach
    fun start() {
        server = Server(dir)
        server.load(File("target/classes"))
        alice = server.join("Alice").apply { isOp = true }
    }

    @Test
    fun `enchantments and interactions of CE-enchanted MMOItems are refused`() {
        val use = EnchantmentUseEvent(alice, glowing, item(true, glowing to 1))
        server.pluginManager.callEvent(use)
        assertTrue(use.isCancelled)
        assertEquals(message, alice.messages.last())

        val interacts = listOf(item(true, glowing to 1), item(true), item(false, glowing to 1), null).map {
            PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, it, null, EquipmentSlot.HAND).also { e -> server.pluginManager.callEvent(e) }
        }
        // Only the first item is both an MMOItem and enchanted; an unenchanted MMOItem, a plain
        // enchanted sword and an empty hand pass.
        assertEquals(listOf(true, false, false, false), interacts.map { it.isCancelled })
        val plain = EnchantmentUseEvent(alice, glowing, item(false, glowing to 1))
        server.pluginManager.callEvent(plain)
        assertFalse(plain.isCancelled)
        // Two warnings, one for the refused use and one for the refused interaction, so the events
        // that pass send none.
        assertEquals(2, alice.messages.count { it == message })
    }

    @Test
    fun `nocrazymmo gives a book per enchantment and strips the item`() {
        alice.inventory.setItemInMainHand(item(true, glowing to 2, blast to 3))
        alice.chat("/nocrazymmo")
        // The sword fills the held slot, and the books are expected in slots 1 and 2, in the order
        // the enchantments were added.
        val books = (1..2).map { alice.inventory.getItem(it) }
        assertEquals(listOf(Material.ENCHANTED_BOOK, Material.ENCHANTED_BOOK), books.map { it.type })
        assertEquals(listOf(2, 3), listOf(ce.getPower(books[0], glowing), ce.getPower(books[1], blast)))
        assertFalse(ce.hasEnchantments(alice.inventory.itemInMainHand))
        // The MMOItems tag stays, so only the CrazyEnchantments are stripped.
        assertTrue(alice.inventory.itemInMainHand.tags.containsKey("MMOITEMS_ITEM_TYPE"))
    }

    @Test
    fun `nocrazymmo refusals`() {
        server.dispatchCommand(server.consoleSender, "nocrazymmo")
        assertEquals("§cYou're not a player!", server.consoleSender.messages.last())
        // Bob joins without op, so the command refuses him for permission.
        server.join("Bob").apply { chat("/nocrazymmo") }.messages.last().let { assertEquals("§cYou don't have permission!", it) }
        alice.inventory.setItemInMainHand(item(false, glowing to 1))
        alice.chat("/nocrazymmo")
        assertEquals("§cYou don't hold a MMOItem", alice.messages.last())
        alice.inventory.setItemInMainHand(item(true))
        alice.chat("/nocrazymmo")
        assertEquals("§cYou don't hold a CrazyEnchanted item", alice.messages.last())
    }
}

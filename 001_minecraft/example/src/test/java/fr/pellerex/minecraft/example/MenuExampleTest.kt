/*
 * Runs the example plugin on a fresh server for each test and checks the menu library through it.
 * The tests cover the chest's size and coloured title, how items, fills and backgrounds draw their
 * stacks, and which clicks reach an item's onclick. They also check how moves wrap at the edges
 * and how position setters relocate an item, which shows in the inventory only after a refresh.
 */
package fr.pellerex.minecraft.example

import fr.pellerex.minecraft.*
import java.io.File
import org.bukkit.*
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.io.TempDir

class MenuExampleTest {
    @TempDir lateinit var dir: File
    lateinit var server: Server
    lateinit var plugin: MenuExample
    lateinit var alice: Player

    /**
     * Each test gets a new server in its own temporary directory, loads the plugin from
     * target/classes and joins Alice, so no menu or message carries over from another test.
     */
    @BeforeEach
    fun start() {
        server = Server(dir)
        plugin = server.load(File("target/classes")) as MenuExample
        alice = server.join("Alice")
    }

    fun click(inventory: Inventory, slot: Int) = server.pluginManager.callEvent(InventoryClickEvent(alice, inventory, slot))

    @Test
    fun `menu opens a rows by 9 chest titled in colour`() {
        alice.chat("/menu")
        assertEquals(27, alice.openInventory.size)
        assertEquals("§6Example menu", alice.openInventory.title)
    }

    @Test
    fun `items, fills and backgrounds draw their stacks`() {
        val menu = plugin.gui(name = "Test", rows = 2) {
            background { type = Material.STONE }
            fill(2, 1, 3, 2) { type = Material.DIRT; amount = 2 }
            item(4, 1) {}
            item(1, 1) {
                type = Material.DIAMOND; amount = 5; name = "&aGem"; lore += "&7shiny"
                enchants[Enchantment.DAMAGE_ALL] = 10
            }
        }.inventory
        val gem = menu.getItem(0)
        assertEquals(Material.DIAMOND to 5, gem.type to gem.amount)
        assertEquals("§aGem" to listOf("§7shiny"), gem.itemMeta.displayName to gem.itemMeta.lore)
        assertEquals(mapOf(Enchantment.DAMAGE_ALL to 10), gem.enchantments)
        // Slots count from 0 as (y - 1) * 9 + (x - 1). The dirt fill from (2, 1) to (3, 2) covers
        // slots 1 and 11, while slot 17, the last cell of row 2, keeps the stone background.
        assertEquals(listOf(Material.DIRT, Material.DIRT, Material.STONE), listOf(1, 11, 17).map { menu.getItem(it).type })
    }

    @Test
    fun `a click runs the clicked item's onclick, nothing else does`() {
        alice.chat("/menu")
        val menu = alice.openInventory
        // Slot 20 is the empty cell (3, 3), and the next click lands on an inventory the menu does
        // not own, so neither may run an onclick; slot 13 is the diamond at (5, 2).
        click(menu, 20)
        click(server.createInventory(null, 27, "Other"), 13)
        assertEquals(listOf<String>(), alice.messages)
        click(menu, 13)
        assertEquals(listOf("§aThe diamond moves right"), alice.messages)
        assertEquals(null, menu.getItem(13))
        assertEquals(Material.DIAMOND, menu.getItem(14).type)
    }

    @Test
    fun `moves wrap at the edges and setters relocate an item`() {
        val menu = plugin.gui(rows = 3) {
            item(9, 1) { type = Material.DIAMOND }
            item(1, 2) { type = Material.APPLE }
        }
        // A right step from column 9 wraps to column 1, and an up step from row 1 wraps to row 3,
        // so the diamond ends at (1, 3); the two reverse steps bring it back to (9, 1).
        menu.move(9, 1, Direction.right)
        menu.move(1, 1, Direction.up)
        assertEquals(Material.DIAMOND, menu.item(1, 3)?.type)
        menu.move(1, 3, Direction.down)
        menu.move(1, 1, Direction.left)
        assertEquals(Material.DIAMOND, menu.item(9, 1)?.type)
        // No item sits at (5, 5), so this move changes nothing and the apple stays at (1, 2).
        menu.move(5, 5, 1, 2)
        assertEquals(Material.APPLE, menu.item(1, 2)?.type)

        val apple = menu.item(1, 2)!!
        apple.move(Direction.down)
        apple.x = 4
        apple.y = 1
        assertEquals(3, apple.slot)
        apple.slot = 8
        // The setters move only the item's position, so slot 8 still shows the diamond until
        // refresh redraws the menu, which also empties slot 3, where (4, 1) had put the apple.
        assertEquals(Material.DIAMOND, menu.inventory.getItem(8).type)
        menu.refresh()
        assertEquals(Material.APPLE, menu.inventory.getItem(8).type)
        assertEquals(null, menu.inventory.getItem(3))
    }
}

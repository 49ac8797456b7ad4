/*
 * Builds a chest menu of rows×9 slots backed by the items map, keyed by slot index, and the
 * inventory shows that map only after refresh redraws it. Positions are 1-based, with x a column
 * from 1 to 9 and y a row. A listener registered at construction routes clicks here to the clicked
 * Item's onclick. The gui extension builds a menu, fills it and may open it for a player.
 */
package fr.pellerex.minecraft

import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class GUI(val plugin: JavaPlugin, val name: String, val rows: Int){

    val items = mutableMapOf<Int, Item>()
    val inventory = plugin.server.createInventory(null, rows*9, name.replace("&", "§"))
    init {
        // Forwards clicks in this inventory to the clicked item's handler
        plugin.server.pluginManager.registerEvent(InventoryClickEvent::class.java, object: Listener {},
            EventPriority.LOWEST,
            { _, event ->
                val click = event as InventoryClickEvent
                // Every click event on the server reaches this handler, so clicks in other
                // inventories are ignored here.
                if(click.clickedInventory == inventory)
                    (click.whoClicked as? Player)?.let{
                        items[click.slot]?.onclick?.invoke(click, it)
                    }
            },
            plugin
        )
    }

    fun refresh() : Inventory{
        inventory.clear()
        items.forEach{(k, v) -> inventory.setItem(k, v.item)}
        return inventory
    }

    fun open(player: Player) { player.openInventory(inventory) }

    /**
     * Row-major 0-based index: slot(2, 2) = 1 + 9 = 10, and slot(9, 6) = 53.
     */
    fun slot(x: Int, y: Int) = (x-1) + (y-1) * 9
    // Inverse of slot: 1-based (x, y) for a slot index
    fun unslot(s: Int) = (s-s/9*9+1) to s/9+1

    fun item(x: Int, y: Int) = items[slot(x, y)]

    /**
     * The item is stored before the builder runs, so the builder can read slot, x and y, and any
     * item already at that cell is replaced.
     */
    fun item(x: Int, y: Int, builder: Item.() -> Unit) = Item()
        .also{items[slot(x, y)] = it}
        .apply(builder)
        .also{refresh()}

    fun fill(x1: Int, y1: Int, x2: Int, y2: Int, builder: Item.() -> Unit) = (x1..x2)
        .forEach{x -> (y1..y2).forEach{y -> item(x, y, builder)}}


    fun background(builder: Item.() -> Unit)
        = fill(1, 1, 9, rows, builder)

    /**
     * Overwrites whatever sits at the destination and does not redraw, so call refresh to show the
     * move.
     */
    fun move(x1: Int, y1: Int, x2: Int, y2: Int){
        val to = slot(x2, y2)
        items.remove(slot(x1, y1))?.also{
            items[to] = it
        }
    }

    /**
     * Shifts wrap around the edges, so moving up from row 1 lands on the last row.
     */
    fun move(x: Int, y: Int, direction: Direction) = when(direction){
        Direction.up -> move(x, y, x, if(y == 1) rows else y-1)
        Direction.down -> move(x, y, x, if(y == rows) 1 else y+1)
        Direction.left -> move(x, y, if(x == 1) 9 else x-1, y)
        Direction.right -> move(x, y, if(x == 9) 1 else x+1, y)
    }

    inner class Item {
        var type = Material.AIR
        var amount = 1
        var name: String? = null
        val lore: MutableList<String> = mutableListOf()
        val enchants = mutableMapOf<Enchantment, Int>()
        /**
         * Found by scanning the map for this instance, so the getter throws for an item that is
         * not in the map.
         */
        var slot: Int
            get() = items.keys.first{items[it] == this}
            set(value) {
                items.remove(slot)
                items[value] = this
            }

        var x: Int
            get() = unslot(slot).first
            set(value) {slot = slot(value, y)}

        var y: Int
            get() = unslot(slot).second
            set(value) {slot = slot(x, value)}

        fun move(direction: Direction) = this@GUI.move(x, y, direction)

        var onclick: InventoryClickEvent.(Player) -> Unit = {}

        /**
         * Built fresh on each read, with & colour codes turned into § and enchantments added with
         * the level restriction ignored.
         */
        val item: ItemStack
            get() = ItemStack(type, amount)
                .apply{itemMeta = itemMeta
                    // Air has no meta, so an item left without a type is drawn as a plain empty slot.
                    ?.apply{
                        setDisplayName(name?.replace("&", "§"))
                        setLore(this@Item.lore.map{it.replace("&", "§")})
                        this@Item.enchants.forEach{(e, l) -> addEnchant(e, l, true)}
                    }
                }
    }
}

@JvmOverloads
inline fun JavaPlugin.gui(
    player: Player? = null,
    name: String = "Menu",
    rows: Int = 6,
    builder: GUI.() -> Unit
) = GUI(this, name, rows)
    .apply(builder)
    .apply{player?.also{open(it)}}

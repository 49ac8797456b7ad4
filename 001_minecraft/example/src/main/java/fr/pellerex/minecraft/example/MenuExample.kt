/*
 * Registers /menu so that a player who runs it gets a three-row menu with a top row of glass panes
 * and a diamond at (5, 2). Each click on the diamond messages the clicker, steps it one column
 * right and redraws the menu.
 */
package fr.pellerex.minecraft.example

import fr.pellerex.minecraft.Direction
import fr.pellerex.minecraft.gui
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

/**
 * The GUI library's example: /menu opens a menu whose diamond steps right on each click, wrapping at the edge.
 */
class MenuExample : JavaPlugin() {
    override fun onEnable() {
        // Non-players get the refusal. The executor returns true either way, so the server never
        // prints the command's usage text.
        getCommand("menu").setExecutor { sender, _, _, _ ->
            (sender as? Player)?.let { open(it) } ?: sender.sendMessage("§cOnly players have menus")
            true
        }
    }

    fun open(player: Player) = gui(player, "&6Example menu", 3) {
        fill(1, 1, 9, 1) { type = Material.STAINED_GLASS_PANE; name = "&7" }
        item(5, 2) {
            type = Material.DIAMOND
            amount = 3
            name = "&bMove me"
            lore += "&7Steps right on each click"
            enchants[Enchantment.DURABILITY] = 10
            onclick = {
                it.sendMessage("§aThe diamond moves right")
                move(Direction.right)
                refresh()
            }
        }
    }
}

/*
 * Blocks CrazyEnchantments effects and interactions on items carrying the MMOITEMS_ITEM_TYPE tag,
 * and offers a command that turns such an item's enchantments back into books. On enable,
 * config.yml is loaded through the load extension below, then one listener and the command
 * executor are registered, both sharing the configured message.
 */
package fr.pellerex.minecraft

import java.io.File
import java.nio.file.Files

import me.badbones69.crazyenchantments.api.CEBook
import me.badbones69.crazyenchantments.api.CrazyEnchantments
import me.badbones69.crazyenchantments.api.events.EnchantmentUseEvent

import net.Indyuce.mmoitems.MMOItems

import org.bukkit.command.CommandExecutor
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.plugin.java.JavaPlugin

class NoCrazyMMO: JavaPlugin() {

    val crazy: CrazyEnchantments
    get() = CrazyEnchantments.getInstance()

    override fun onEnable() {
        // If load yields null, onEnable returns after the warning, so neither the listener nor the
        // command is registered.
        val config = load(dataFolder["config.yml"]) ?: return logger.warning("§cCould not load config")

        // Read once here and captured by both handlers, so later config edits are not seen by this
        // code.
        val msg = config.getString("message")

        server.pluginManager.registerEvents(object: Listener {
            @EventHandler(priority = EventPriority.LOW)
            fun onUseEnchant(e: EnchantmentUseEvent) {
                val tags = MMOItems.getNMS().getTags(e.item)
                // Enchantment use is cancelled for every tagged item, whether or not it holds
                // CrazyEnchantments.
                if(!tags.contains("MMOITEMS_ITEM_TYPE")) return
                e.player.sendMessage(msg)
                e.isCancelled = true
            }

            @EventHandler(priority = EventPriority.LOW)
            fun onUseItem(e: PlayerInteractEvent) {
                val tags = MMOItems.getNMS().getTags(e.item)
                if(!tags.contains("MMOITEMS_ITEM_TYPE")) return
                // Interaction is cancelled only when the item is both tagged and CrazyEnchanted.
                if(!crazy.hasEnchantments(e.item)) return
                e.player.sendMessage(msg)
                e.isCancelled = true
            }
        }, this)

        getCommand("nocrazymmo").executor = CommandExecutor { sender, _, _, _ ->
            if(sender !is Player) sender.sendMessage("§cYou're not a player!")
            else if(!sender.hasPermission("nocrazymmo.use")) sender.sendMessage("§cYou don't have permission!")
            else {
                var item = sender.inventory.itemInMainHand
                val tags = MMOItems.getNMS().getTags(item)
                if(!tags.contains("MMOITEMS_ITEM_TYPE")) sender.sendMessage("§cYou don't hold a MMOItem")
                else if(!crazy.hasEnchantments(item)) sender.sendMessage("§cYou don't hold a CrazyEnchanted item")
                else {
                    crazy.getItemEnchantments(item).forEach { enchant ->
                        val power = crazy.getPower(item, enchant)
                        // Each book carries the enchantment at the power it had on the item.
                        val book = CEBook(enchant, power).buildBook()
                        sender.inventory.addItem(book)
                        // Each removal's result replaces item, which is written back to the main
                        // hand after the loop; otherwise the held stack keeps its enchantments.
                        item = crazy.removeEnchantment(item, enchant)
                    }
                    sender.inventory.itemInMainHand = item
                }
            }

            // Returning true tells Bukkit the command was handled, including the refusal branches.
            true
        }
    }
}

/**
 * Lets dataFolder["config.yml"] name a child of the data folder.
 */
operator fun File.get(sub: String) = File(this, sub)

fun JavaPlugin.load(file: File): YamlConfiguration? =
    file.run {
        // mkdir creates only the last directory level.
        if(!parentFile.exists()) parentFile.mkdir()
        // An existing file is kept; otherwise the jar resource of the same name is copied in.
        if(!exists()) this@load.getResource(name).use { Files.copy(it, toPath()) }
        YamlConfiguration.loadConfiguration(this)
    }

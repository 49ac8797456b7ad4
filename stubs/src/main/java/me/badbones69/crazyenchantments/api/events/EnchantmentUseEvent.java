/* Stand-in for CrazyEnchantments' EnchantmentUseEvent: a player about to use an enchantment of an item. */
package me.badbones69.crazyenchantments.api.events;

import me.badbones69.crazyenchantments.api.CEnchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EnchantmentUseEvent extends CancellableEvent {
    private final Player player;
    private final CEnchantment enchantment;
    private final ItemStack item;

    public EnchantmentUseEvent(Player player, CEnchantment enchantment, ItemStack item) {
        this.player = player;
        this.enchantment = enchantment;
        this.item = item;
    }

    public Player getPlayer() { return player; }
    public CEnchantment getEnchantment() { return enchantment; }
    public ItemStack getItem() { return item; }
}

/* Stand-in for Bukkit's PlayerInteractEvent: a click with the item held (null for none) on a block or the air. */
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no clicked block face and no separate results for using the block and the item, both of
 * which Bukkit's event has.
 */
public class PlayerInteractEvent extends CancellableEvent {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public boolean hasItem() { return item != null; }
    public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
    public Block getClickedBlock() { return clickedBlock; }
    public EquipmentSlot getHand() { return hand; }
}

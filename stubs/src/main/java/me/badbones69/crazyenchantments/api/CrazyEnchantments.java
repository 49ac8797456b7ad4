/* Stand-in for CrazyEnchantments' API: an item's enchantments and their powers travel with the item, as its tags "CE:NAME". */
package me.badbones69.crazyenchantments.api;

import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.inventory.ItemStack;

public class CrazyEnchantments {
    private static final CrazyEnchantments instance = new CrazyEnchantments();

    public static CrazyEnchantments getInstance() { return instance; }

    public List<CEnchantment> getItemEnchantments(ItemStack item) {
        return item == null ? new java.util.ArrayList<>() : item.tags.keySet().stream()
            .filter(k -> k.startsWith("CE:")).map(k -> new CEnchantment(k.substring(3))).collect(Collectors.toList());
    }

    public boolean hasEnchantments(ItemStack item) { return !getItemEnchantments(item).isEmpty(); }

    public int getPower(ItemStack item, CEnchantment enchantment) { return (Integer) item.tags.getOrDefault("CE:" + enchantment.getName(), 0); }

    public ItemStack addEnchantment(ItemStack item, CEnchantment enchantment, int power) {
        // Only a tag is written here; CrazyEnchantments also adds the enchantment to the item's
        // lore.
        item.tags.put("CE:" + enchantment.getName(), power);
        return item;
    }

    public ItemStack removeEnchantment(ItemStack item, CEnchantment enchantment) {
        item.tags.remove("CE:" + enchantment.getName());
        return item;
    }
}

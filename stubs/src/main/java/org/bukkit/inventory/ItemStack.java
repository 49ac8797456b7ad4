/* Stand-in for Bukkit's ItemStack: type, amount, durability, meta (none on air), and tags standing in for the item's NBT. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    public final Map<String, Object> tags = new LinkedHashMap<>();
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    /**
     * Hands out the live meta, so edits take effect without setItemMeta; Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta; }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? new ItemMeta() : meta; return true; }
    public Map<Enchantment, Integer> getEnchantments() { return meta.getEnchants(); }

    /** As on Bukkit, a level outside 1 to the enchantment's usual highest is refused. */
    public void addEnchantment(Enchantment enchantment, int level) {
        // Unlike Bukkit, the item's type is not checked against the enchantment.
        if (level < 1 || level > enchantment.getMaxLevel()) throw new IllegalArgumentException(enchantment.getName() + " takes levels 1 to " + enchantment.getMaxLevel());
        addUnsafeEnchantment(enchantment, level);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { meta.addEnchant(enchantment, level, true); }
}

/* Stand-in for Bukkit's ItemStack: type, amount, durability, meta, and tags standing in for the item's NBT. */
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
    public ItemMeta getItemMeta() { return meta; }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta; return true; }
    public Map<Enchantment, Integer> getEnchantments() { return meta.getEnchants(); }
    public void addEnchantment(Enchantment enchantment, int level) { meta.addEnchant(enchantment, level, false); }
}

/* Stand-in for Bukkit's ItemMeta: display name, lore and enchantments of an item. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private String displayName;
    private List<String> lore = new ArrayList<>();
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    /**
     * Gives the live list, empty when unset; Bukkit gives a copy, or null with no lore.
     */
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = new ArrayList<>(lore); }
    public Map<Enchantment, Integer> getEnchants() { return enchants; }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }
}

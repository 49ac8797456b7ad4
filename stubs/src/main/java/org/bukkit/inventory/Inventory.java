/* Stand-in for Bukkit's Inventory: numbered slots, null when empty. */
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }

    public String getTitle() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }

    public void clear() { Arrays.fill(items, null); }

    public void clear(int slot) { items[slot] = null; }

    public boolean contains(Material type) { return Arrays.stream(items).anyMatch(i -> i != null && i.getType() == type); }

    /** Each stack goes to the first empty slot; what finds none is left out. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks)
            for (int i = 0; i < items.length; i++)
                if (items[i] == null) {
                    items[i] = stack;
                    break;
                }
    }
}

/* Stand-in for CrazyEnchantments' CEBook: an enchanted book carrying one enchantment at a power. */
package me.badbones69.crazyenchantments.api;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CEBook {
    private final CEnchantment enchantment;
    private final int power;

    public CEBook(CEnchantment enchantment, int power) {
        this.enchantment = enchantment;
        this.power = power;
    }

    /**
     * The book gets no success or destroy rates, unlike CrazyEnchantments.
     */
    public ItemStack buildBook() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        book.getItemMeta().setDisplayName("§7" + enchantment.getName() + " " + power);
        return CrazyEnchantments.getInstance().addEnchantment(book, enchantment, power);
    }
}

/* Stand-in for a CrazyEnchantments enchantment, known by its name. */
package me.badbones69.crazyenchantments.api;

public class CEnchantment {
    private final String name;

    public CEnchantment(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public boolean equals(Object o) { return o instanceof CEnchantment && ((CEnchantment) o).name.equals(name); }

    @Override
    public int hashCode() { return name.hashCode(); }
}

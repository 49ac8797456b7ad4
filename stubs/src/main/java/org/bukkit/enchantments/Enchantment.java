/* Stand-in for Bukkit's Enchantment: a few enchantments with their legacy numeric ids and highest usual levels. */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
    private static final Map<Integer, Enchantment> byId = new HashMap<>();
    public static final Enchantment DAMAGE_ALL = new Enchantment(16, "DAMAGE_ALL", 5);
    public static final Enchantment KNOCKBACK = new Enchantment(19, "KNOCKBACK", 2);
    public static final Enchantment DURABILITY = new Enchantment(34, "DURABILITY", 3);

    private final int id;
    private final String name;
    private final int maxLevel;

    private Enchantment(int id, String name, int maxLevel) {
        this.id = id;
        this.name = name;
        this.maxLevel = maxLevel;
        byId.put(id, this);
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public int getMaxLevel() { return maxLevel; }

    /**
     * Ids other than these three give null here, while Bukkit knows every vanilla enchantment.
     */
    public static Enchantment getById(int id) { return byId.get(id); }
}

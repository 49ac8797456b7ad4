/* Stand-in for Bukkit's Enchantment: a few enchantments with their legacy numeric ids. */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
    private static final Map<Integer, Enchantment> byId = new HashMap<>();
    public static final Enchantment DAMAGE_ALL = new Enchantment(16, "DAMAGE_ALL");
    public static final Enchantment KNOCKBACK = new Enchantment(19, "KNOCKBACK");
    public static final Enchantment DURABILITY = new Enchantment(34, "DURABILITY");

    private final int id;
    private final String name;

    private Enchantment(int id, String name) {
        this.id = id;
        this.name = name;
        byId.put(id, this);
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public static Enchantment getById(int id) { return byId.get(id); }
}

/* Stand-in for Bukkit's Material: the types used here, with their legacy numeric ids. */
package org.bukkit;

/**
 * Only these constants exist here, so any other name or id gives null.
 */
public enum Material {
    AIR(0), STONE(1), DIRT(3), BEDROCK(7), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11), OBSIDIAN(49),
    ICE(79), ENDER_PORTAL_FRAME(120), DRAGON_EGG(122), STAINED_GLASS_PANE(160), PACKED_ICE(174), END_ROD(198), APPLE(260),
    DIAMOND(264), DIAMOND_SWORD(276), FEATHER(288), BLAZE_ROD(369), EYE_OF_ENDER(381), FIREBALL(385), NETHER_STAR(399),
    ENCHANTED_BOOK(403), NAME_TAG(421);

    private final int id;

    Material(int id) { this.id = id; }

    public int getId() { return id; }

    public static Material getMaterial(int id) {
        for (Material m : values()) if (m.id == id) return m;
        return null;
    }

    public static Material getMaterial(String name) {
        for (Material m : values()) if (m.name().equals(name)) return m;
        return null;
    }
}

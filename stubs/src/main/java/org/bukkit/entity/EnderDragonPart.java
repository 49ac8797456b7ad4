/* Stand-in for Bukkit's EnderDragonPart: a piece of an ender dragon, where the dragon is. */
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragonPart extends Entity {
    private final EnderDragon parent;

    public EnderDragonPart(EnderDragon parent) {
        super(EntityType.COMPLEX_PART, parent.getLocation());
        this.parent = parent;
    }

    public EnderDragon getParent() { return parent; }

    @Override
    public Location getLocation() { return parent.getLocation(); }
}

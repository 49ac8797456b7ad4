/* Stand-in for Bukkit's DragonFireball, a kind of Fireball. */
package org.bukkit.entity;

import org.bukkit.Location;

public class DragonFireball extends Fireball {
    public DragonFireball(Location location) { super(EntityType.DRAGON_FIREBALL, location); }
}

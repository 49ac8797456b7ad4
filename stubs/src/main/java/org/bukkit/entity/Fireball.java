/* Stand-in for Bukkit's Fireball. */
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Bukkit's Fireball also has a direction and a yield, which this stub lacks.
 */
public class Fireball extends Projectile {
    public Fireball(EntityType type, Location location) { super(type, location); }
}

/* Stand-in for Bukkit's Projectile: an entity with the living entity that shot it. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private LivingEntity shooter;
    private boolean bounce = true;

    public Projectile(EntityType type, Location location) { super(type, location); }

    public LivingEntity getShooter() { return shooter; }

    public void setShooter(LivingEntity shooter) { this.shooter = shooter; }

    public void setBounce(boolean bounce) { this.bounce = bounce; }
}

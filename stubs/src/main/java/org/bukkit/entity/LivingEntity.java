/* Stand-in for Bukkit's LivingEntity: health bounded by its max-health attribute; it dies at 0. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private double health;
    private boolean removeWhenFarAway = true;

    public LivingEntity(EntityType type, Location location, UUID uuid, double maxHealth) {
        super(type, location, uuid);
        this.maxHealth = new AttributeInstance(maxHealth);
        health = maxHealth;
    }

    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue())
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", but was " + health);
        this.health = health;
        // At 0 the entity is simply removed here, while on Bukkit it dies and a death event fires.
        if (health == 0) remove();
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null; }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }

    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
}

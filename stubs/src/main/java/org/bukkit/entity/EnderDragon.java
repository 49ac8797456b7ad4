/* Stand-in for Bukkit's EnderDragon: 200 health, a phase, and the parts that players click and blocks hit. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    public enum Phase { CIRCLING, HOVER, DYING }

    private final List<EnderDragonPart> parts = new ArrayList<>();
    private Phase phase = Phase.CIRCLING;

    public EnderDragon(Location location) {
        super(EntityType.ENDER_DRAGON, location, UUID.randomUUID(), 200);
        for (int i = 0; i < 3; i++) parts.add(new EnderDragonPart(this));
    }

    public List<EnderDragonPart> getParts() { return parts; }

    public Phase getPhase() { return phase; }

    public void setPhase(Phase phase) { this.phase = phase; }
}

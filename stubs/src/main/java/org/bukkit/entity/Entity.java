/*
 * Stand-in for a Bukkit entity (and CraftBukkit's CraftEntity): its position, view and movement live in its
 * server-internal handle, which getHandle() gives to code that reaches the internals by reflection.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;
import stubs.nms.NmsEntity;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final UUID uuid;
    private final EntityType type;
    private final NmsEntity handle;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Vector velocity = new Vector();
    private boolean dead, customNameVisible;
    private String customName;

    public Entity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }

    public Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
        handle = new NmsEntity(location.clone());
    }

    public NmsEntity getHandle() { return handle; }
    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return handle.location.clone(); }
    public World getWorld() { return handle.location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isDead() { return dead; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }

    /** As on Bukkit, an entity carrying passengers does not teleport, and a passenger leaves its vehicle first. */
    public boolean teleport(Location to) {
        if (dead || !passengers.isEmpty()) return false;
        if (vehicle != null) vehicle.removePassenger(this);
        if (to.getWorld() != getWorld()) {
            getWorld().remove(this);
            to.getWorld().add(this);
        }
        handle.location = to.clone();
        return true;
    }

    /**
     * The cause is ignored, so no teleport event fires here, while Bukkit fires a
     * PlayerTeleportEvent with it when a player teleports.
     */
    public boolean teleport(Location to, TeleportCause cause) { return teleport(to); }

    public boolean teleport(Entity to) { return teleport(to.getLocation()); }

    /**
     * No mount event fires and an entity may ride itself in this stub, while Bukkit throws when an
     * entity is made its own passenger.
     */
    public boolean addPassenger(Entity passenger) {
        if (passenger.vehicle != null) passenger.vehicle.removePassenger(passenger);
        passenger.vehicle = this;
        return passengers.add(passenger);
    }

    /** As on Bukkit, a passenger that leaves fires an EntityDismountEvent, whose handlers may put it back. */
    public boolean removePassenger(Entity passenger) {
        passenger.vehicle = null;
        boolean removed = passengers.remove(passenger);
        if (removed && Bukkit.getServer() != null) Bukkit.getPluginManager().callEvent(new EntityDismountEvent(passenger, this));
        return removed;
    }

    public boolean eject() {
        if (passengers.isEmpty()) return false;
        new ArrayList<>(passengers).forEach(this::removePassenger);
        return true;
    }

    public void remove() {
        dead = true;
        eject();
        getWorld().remove(this);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = getWorld().getNearbyEntities(handle.location, x, y, z);
        near.remove(this);
        return near;
    }
}

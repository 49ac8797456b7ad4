/*
 * Stand-in for the server's internal entity, which code reaches by reflection (see MinecraftReflection): a plain
 * holder of the Bukkit stand-in entity's position, and of the flags and size that only the internals set.
 */
package stubs.nms;

import org.bukkit.Location;
import org.bukkit.Material;

public class NmsEntity {
    public Location location;
    public boolean noclip, silent;
    public float width, height;

    public NmsEntity(Location location) { this.location = location; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        location = new Location(location.getWorld(), x, y, z, yaw, pitch);
    }

    /** The server's own move: a solid block in the way stops it, unless noclip is set. */
    public void move(EnumMoveType type, double x, double y, double z) {
        Location to = location.clone().add(x, y, z);
        if (noclip || to.getBlock().getType() == Material.AIR) location = to;
    }
}

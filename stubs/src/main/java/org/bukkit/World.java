/* Stand-in for a Bukkit world: a name, an environment, its entities and its blocks (air until set). */
package org.bukkit;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }

    public Environment getEnvironment() { return environment; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public void add(Entity entity) { entities.add(entity); }

    public void remove(Entity entity) { entities.remove(entity); }

    /**
     * Always this fixed point in this stub, while Bukkit returns the spawn point stored for the
     * world.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity;
        switch (type) {
            case ENDER_DRAGON: entity = new EnderDragon(location); break;
            case FIREBALL: entity = new Fireball(type, location); break;
            case DRAGON_FIREBALL: entity = new DragonFireball(location); break;
            // Only these three types spawn in this stub, unlike Bukkit, which spawns any spawnable
            // type.
            default: throw new IllegalArgumentException("Cannot spawn " + type);
        }
        add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lies exactly at the given location here, while Bukkit's dropItemNaturally moves
        // it by a small random offset.
        Item drop = new Item(location, item);
        add(drop);
        return drop;
    }

    /** Entities whose position lies within x, y and z of the location on each axis. */
    public List<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        return entities.stream().filter(e -> {
            Location o = e.getLocation();
            return Math.abs(o.getX() - l.getX()) <= x && Math.abs(o.getY() - l.getY()) <= y && Math.abs(o.getZ() - l.getZ()) <= z;
        }).collect(Collectors.toList());
    }

    public synchronized Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(Arrays.asList(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Chunk getChunkAt(Location l) { return new Chunk(this, l.getBlockX() >> 4, l.getBlockZ() >> 4); }
}

/* Stand-in for a Bukkit block: a type and a legacy data byte at a position, dropping itself when broken. */
package org.bukkit.block;

import java.util.Collection;
import java.util.Collections;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private byte data;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        data = 0;
    }

    public byte getData() { return data; }

    public void setData(byte data) { this.data = data; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockState getState() { return new BlockState(this); }

    public Collection<ItemStack> getDrops() {
        // Any block that is not air drops one item of its own type here, while on Bukkit the drops
        // depend on the block.
        return type == Material.AIR ? Collections.emptyList() : Collections.singletonList(new ItemStack(type));
    }
}

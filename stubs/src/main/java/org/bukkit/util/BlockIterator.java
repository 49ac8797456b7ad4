/* Stand-in for Bukkit's BlockIterator: the blocks met along a line of sight, up to a distance. */
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {
    private final List<Block> blocks = new ArrayList<>();
    private int next;

    public BlockIterator(Location start, double yOffset, int maxDistance) {
        Location at = start.clone().add(0, yOffset, 0);
        Vector step = start.getDirection().multiply(0.1);
        // Sampled every 0.1 block, so a barely clipped corner can be skipped, and 0 gives one
        // block; Bukkit traces exactly and takes 0 as no limit.
        for (int i = 0; i <= maxDistance * 10; i++, at.add(step)) {
            Block block = at.getBlock();
            if (blocks.isEmpty() || blocks.get(blocks.size() - 1) != block) blocks.add(block);
        }
    }

    public BlockIterator(LivingEntity entity, int maxDistance) { this(entity.getEyeLocation(), 0, maxDistance); }

    public boolean hasNext() { return next < blocks.size(); }

    public Block next() { return blocks.get(next++); }
}

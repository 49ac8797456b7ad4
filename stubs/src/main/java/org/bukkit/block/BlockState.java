/* Stand-in for Bukkit's BlockState: a snapshot of a block's data. */
package org.bukkit.block;

import org.bukkit.material.MaterialData;

public class BlockState {
    private final MaterialData data;

    public BlockState(Block block) { data = new MaterialData(block.getData()); }

    public MaterialData getData() { return data; }
}

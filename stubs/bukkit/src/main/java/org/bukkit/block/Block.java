// Stand-in for Bukkit's Block: one position of the world with its type, block data and state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_17_R1.block.CraftBlockState;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type;
    private BlockState state;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world; this.x = x; this.y = y; this.z = z;
        setType(type);
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return type; }
    public BlockData getBlockData() { return new BlockData(type); }
    public void setBlockData(BlockData data) { setType(data.getMaterial()); }

    /** Another type clears the state data: the block gets a fresh state of its new type. */
    public void setType(Material type) {
        if (type == this.type) return;
        this.type = type;
        this.state = CraftBlockState.of(type);
    }

    /** The state stands for the block itself, so what is set on it shows at once. */
    public BlockState getState() { return state; }
}

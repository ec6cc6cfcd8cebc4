// Stand-in for the server's block states: each block holds one, with the data of its type.
package org.bukkit.craftbukkit.v1_17_R1.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Banner;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Skull;
import org.bukkit.block.banner.Pattern;
import org.bukkit.inventory.Inventory;

public class CraftBlockState implements BlockState {

    public static BlockState of(Material type) {
        switch (type) {
            case OAK_SIGN: return new CraftSign();
            case CHEST: return new CraftChest();
            case BARREL: return new CraftContainer();
            case WHITE_BANNER: return new CraftBanner();
            case PLAYER_HEAD: return new CraftSkull();
            default: return new CraftBlockState();
        }
    }

    /** The state is the block's own, so there is nothing to write back. */
    @Override
    public boolean update(boolean force) { return true; }

    private static class CraftContainer extends CraftBlockState implements Container {
        private final Inventory inventory = new Inventory();
        private String lock = "";

        public Inventory getInventory() { return inventory; }
        public String getLock() { return lock; }
        public void setLock(String lock) { this.lock = lock; }
    }

    private static class CraftChest extends CraftContainer implements Chest {
        /**
         * Gives the same inventory as getInventory because this stub has no double chests, where
         * in Bukkit getInventory of a double chest spans both halves.
         */
        public Inventory getBlockInventory() { return getInventory(); }
    }

    private static class CraftBanner extends CraftBlockState implements Banner {
        private DyeColor baseColor = DyeColor.WHITE;
        private List<Pattern> patterns = new ArrayList<>();

        public DyeColor getBaseColor() { return baseColor; }
        public void setBaseColor(DyeColor color) { baseColor = color; }
        public List<Pattern> getPatterns() { return new ArrayList<>(patterns); }
        public void setPatterns(List<Pattern> patterns) { this.patterns = new ArrayList<>(patterns); }
    }

    private static class CraftSkull extends CraftBlockState implements Skull {
        private OfflinePlayer owner;

        public OfflinePlayer getOwningPlayer() { return owner; }
        public void setOwningPlayer(OfflinePlayer player) { owner = player; }
    }
}

// Stand-in for Bukkit's materials: a few blocks and two items.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, IRON_BARS, GLASS, WATER, OAK_PLANKS, OAK_SIGN, CHEST, BARREL, WHITE_BANNER, PLAYER_HEAD,
    DIAMOND(false), STICK(false);

    private final boolean block;

    Material() { this(true); }
    Material(boolean block) { this.block = block; }

    public boolean isBlock() { return block; }
}

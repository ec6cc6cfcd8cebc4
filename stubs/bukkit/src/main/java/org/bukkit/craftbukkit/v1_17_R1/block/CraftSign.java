// Stand-in for the 1.17 server's sign state, which alone knows glowing text.
package org.bukkit.craftbukkit.v1_17_R1.block;

import org.bukkit.DyeColor;
import org.bukkit.block.Sign;

public class CraftSign extends CraftBlockState implements Sign {
    private final String[] lines = { "", "", "", "" };
    private DyeColor color = DyeColor.BLACK;
    private boolean glowingText;

    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line; }
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
    public boolean isGlowingText() { return glowingText; }
    public void setGlowingText(boolean glowingText) { this.glowingText = glowingText; }
}

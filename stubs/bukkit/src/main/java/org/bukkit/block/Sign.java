// Stand-in for Bukkit's Sign state.
package org.bukkit.block;

import org.bukkit.DyeColor;

public interface Sign extends BlockState {
    String getLine(int index);
    void setLine(int index, String line);
    DyeColor getColor();
    void setColor(DyeColor color);
}

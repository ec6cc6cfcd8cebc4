// Stand-in for Bukkit's banner Pattern: a colour and a shape.
package org.bukkit.block.banner;

import org.bukkit.DyeColor;

public record Pattern(DyeColor color, String shape) {}

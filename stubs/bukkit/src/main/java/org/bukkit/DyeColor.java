// Stand-in for Bukkit's dye colours (signs, banners).
package org.bukkit;

public enum DyeColor { WHITE, RED, BLUE, BLACK }

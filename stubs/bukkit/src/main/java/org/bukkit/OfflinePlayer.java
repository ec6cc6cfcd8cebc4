// Stand-in for Bukkit's OfflinePlayer: a player who may or may not be online.
package org.bukkit;

public interface OfflinePlayer {}

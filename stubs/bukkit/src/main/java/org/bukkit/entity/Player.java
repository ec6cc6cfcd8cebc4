// Stand-in for Bukkit's Player: the members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, Entity, OfflinePlayer {
    UUID getUniqueId();
    Location getLocation();
    boolean teleport(Location location);
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    boolean isOnline();
}

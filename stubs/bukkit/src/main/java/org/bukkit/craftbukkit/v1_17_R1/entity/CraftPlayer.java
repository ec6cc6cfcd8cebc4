// Stand-in for the server's player: where they stand, their game mode, op flag and the messages they got.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
    private final String name;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, online = true;
    private final List<String> messages = new ArrayList<>();

    public CraftPlayer(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public String getName() { return name; }
    /**
     * Derived from the name as an offline-mode server does, so it stays the same across joins; an
     * online-mode server uses the account's id.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** Ops have every permission, others none. */
    public boolean hasPermission(String permission) { return op; }

    /**
     * Always succeeds and fires no event, where Bukkit's teleport raises PlayerTeleportEvent and
     * returns false once a plugin cancels it.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /** The text as the player reads it, colour codes dropped. */
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public List<String> getMessages() { return messages; }
}

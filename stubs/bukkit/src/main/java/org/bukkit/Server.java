// Stand-in for a Minecraft server that runs the Bukkit API: its worlds, its players, plugins, commands,
// events and scheduler, all in memory.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = Map.of("world", new World("world"), "world_nether", new World("world_nether"));
    private final World world = worlds.get("world");
    private final Map<String, CraftPlayer> online = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> left = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { System.out.println("[console] " + ChatColor.stripColor(message)); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
    };

    /** The server runs in this folder; plugins keep their files under plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public String getVersion() { return "stand-in (MC: 1.17.1)"; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public CraftPlayer getPlayer(String name) { return online.get(name.toLowerCase()); }

    /** A plugin's commands answer to their name and to PLUGIN:NAME. */
    public Command getCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Loads the plugin whose plugin.yml the class loader holds, registers its commands and enables it. */
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(loader, new File(folder, "plugins"));
        for (String name : plugin.getDescription().getCommands()) {
            Command command = new Command();
            commands.put(name, command);
            commands.put(plugin.getDescription().getName().toLowerCase() + ":" + name, command);
        }
        pluginManager.getPlugins().add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plugin; the players stay where they are. */
    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) plugin.onDisable();
    }

    /** A player who joins again comes back where they left, in the game mode they left with, and stays op. */
    public CraftPlayer join(String name, Location at) {
        CraftPlayer before = left.remove(name.toLowerCase());
        CraftPlayer player = new CraftPlayer(name, at != null ? at : before != null ? before.getLocation() : new Location(world, 0.5, 64, 0.5));
        if (before != null) {
            player.setGameMode(before.getGameMode());
            player.setOp(before.isOp());
        }
        online.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        CraftPlayer player = online.get(name.toLowerCase());
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(name.toLowerCase());
        player.setOnline(false);
        left.put(name.toLowerCase(), player);
    }

    /** Runs a command line such as "/cage me" for the sender; the label goes on in lower case. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split("\\s+");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for a line as typed so far; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
    }

    /** @return true when the block was broken, false when a plugin cancelled it */
    public boolean breakBlock(Player player, Block block) {
        if (pluginManager.callEvent(new BlockBreakEvent(player)).isCancelled()) return false;
        block.setType(Material.AIR);
        return true;
    }

    /** @return true when the player took the damage, false when a plugin cancelled it */
    public boolean damage(Player player) {
        return !pluginManager.callEvent(new EntityDamageEvent(player)).isCancelled();
    }
}

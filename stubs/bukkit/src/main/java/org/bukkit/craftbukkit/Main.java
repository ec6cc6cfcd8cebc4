// Stand-in for the server's console: loads the plugin jars given, enables the plugin, then plays the
// server's part line by line (see the README for the lines it takes).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;

public class Main {
    public static void main(String[] args) throws Exception {
        URL[] jars = new URL[args.length];
        for (int i = 0; i < args.length; i++) jars[i] = new File(args[i]).toURI().toURL();
        Server server = new Server(new File("."));
        // All given jars share one class loader handed to a single enable call, where the server
        // gives each jar in plugins/ a loader and a plugin of its own.
        server.enable(new URLClassLoader(jars, Main.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                if (!line.isBlank()) run(server, line.stripLeading());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        World world = server.getWorld("world");
        String[] w = line.trim().split("\\s+");
        String first = w[0];
        if (first.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line);
            return;
        }
        if (w.length > 1 && w[1].startsWith("/")) {
            server.dispatch(player(server, first), line.substring(first.length()).trim());
            return;
        }
        switch (first) {
            case "join" -> {
                CraftPlayer p = server.join(w[1], w.length > 4 ? new Location(w.length > 5 ? server.getWorld(w[5]) : world, d(w[2]), d(w[3]), d(w[4])) : null);
                System.out.println(p.getName() + " joined at " + p.getLocation());
            }
            case "quit" -> {
                server.quit(w[1]);
                System.out.println(w[1] + " left");
            }
            case "op" -> {
                player(server, w[1]).setOp(true);
                System.out.println(w[1] + " is op");
            }
            case "tab" -> System.out.println(server.tabComplete(player(server, w[1]), line.substring(line.indexOf('/'))));
            case "move" -> {
                CraftPlayer p = player(server, w[1]);
                p.teleport(new Location(p.getWorld(), d(w[2]), d(w[3]), d(w[4]), w.length > 6 ? (float) d(w[5]) : p.getLocation().getYaw(),
                        w.length > 6 ? (float) d(w[6]) : p.getLocation().getPitch()));
                System.out.println(p.getName() + " at " + p.getLocation());
            }
            case "where" -> System.out.println(w[1] + " at " + player(server, w[1]).getLocation() + ", " + player(server, w[1]).getGameMode());
            case "break" -> System.out.println(server.breakBlock(player(server, w[1]), block(world, w, 2)) ? "broken" : "break cancelled");
            case "damage" -> System.out.println(server.damage(player(server, w[1])) ? w[1] + " took damage" : "damage cancelled");
            case "block" -> {
                Block b = block(world, w, 1);
                if (w.length > 4) b.setType(Material.valueOf(w[4].toUpperCase()));
                System.out.println("block " + w[1] + " " + w[2] + " " + w[3] + ": " + b.getType());
            }
            case "sign" -> {
                Sign s = (Sign) block(world, w, 1).getState();
                s.setLine(0, line.split("\\s+", 5)[4]);
                System.out.println("sign reads " + s.getLine(0));
            }
            case "put" -> {
                Container c = (Container) block(world, w, 1).getState();
                c.getInventory().addItem(new ItemStack(Material.valueOf(w[4].toUpperCase()), w.length > 5 ? Integer.parseInt(w[5]) : 1));
                System.out.println("holds " + java.util.Arrays.toString(c.getInventory().getContents()).replace(", null", ""));
            }
            case "tick" -> {
                server.getScheduler().tick(Long.parseLong(w[1]));
                System.out.println(w[1] + " ticks passed");
            }
            default -> System.out.println("unknown line: " + line);
        }
    }

    private static CraftPlayer player(Server server, String name) {
        CraftPlayer p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Block block(World world, String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}

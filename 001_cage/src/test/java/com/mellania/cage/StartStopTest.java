/*
 * Writes a data file by hand before the plugin starts, to check that a record from an earlier run
 * is loaded, cages its player on join at the stored location, and is still in the file after the
 * server stops.
 */
package com.mellania.cage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {
    @TempDir
    File dir;

    /** A record left by an earlier run is kept and cages its player on join; stop takes the cage down but keeps it. */
    @Test
    void keepsRecordsAcrossARestart() throws Exception {
        // Placed where the plugin keeps its data; mkdirs is needed because the plugin has not yet
        // made the folder.
        File data = new File(dir, "plugins/Cage/Data.yml");
        data.getParentFile().mkdirs();
        String uuid = "5627dd98-e6be-3c21-b8a8-e92344183641"; // Steve's
        // One record: game mode CREATIVE and a serialised Location at (5.5, 64, 5.5) in world.
        Files.writeString(data.toPath(), "Players:\n  " + uuid + ":\n    GameMode: CREATIVE\n    Location:\n      ==: org.bukkit.Location\n"
                + "      world: world\n      x: 5.5\n      y: 64.0\n      z: 5.5\n      yaw: 0.0\n      pitch: 0.0\n");
        Server server = new Server(dir);
        server.enable(StartStopTest.class.getClassLoader());
        World world = server.getWorld("world");
        // Enabling creates the settings file when none exists.
        assertTrue(new File(dir, "plugins/Cage/Settings.yml").exists());

        CraftPlayer steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        assertEquals(uuid, steve.getUniqueId().toString());
        // Steve joined at x 0.5 and is moved to the stored 5.5; the bars at (6, 64, 5) are the
        // east wall next to the centre block (5, 64, 5).
        assertEquals(5.5, steve.getLocation().getX());
        assertEquals(Material.IRON_BARS, world.getBlockAt(6, 64, 5).getType());
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());

        // Stopping takes the cage down and restores CREATIVE, yet the record stays in the file.
        server.stop();
        assertEquals(Material.AIR, world.getBlockAt(6, 64, 5).getType());
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        assertEquals("CREATIVE", YamlConfiguration.loadConfiguration(data).getString("Players." + uuid + ".GameMode"));
    }
}

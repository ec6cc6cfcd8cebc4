/*
 * Checks that stopping the server removes a size-2 cage, gives the player back survival and leaves
 * the stored Players section with no records.
 */
package com.mellania.cage;

import static org.junit.jupiter.api.Assertions.*;

import com.mellania.cage.data.FileManager;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {
    @TempDir
    File dir;

    @Test
    void stopTakesEveryCageDownAndItsRecord() throws Exception {
        Server server = new Server(dir);
        server.enable(StartStopTest.class.getClassLoader());
        World world = server.getWorld("world");
        assertTrue(new File(dir, "plugins/Cage/Settings.yml").exists());
        CraftPlayer steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        steve.setOp(true);
        server.dispatch(steve, "/cage me -S:2");

        server.stop();
        assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        // The Players section must still exist, or getKeys would throw on null.
        assertTrue(FileManager.getData().getConfigurationSection("Players").getKeys(false).isEmpty());
    }
}

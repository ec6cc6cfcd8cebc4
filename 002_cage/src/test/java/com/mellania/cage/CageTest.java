/*
 * Drives the flag-taking cage command end to end on one shared server started in start(), each
 * test with its own players and x range. A cage here records Size, Materials (walls, then two
 * layer entries, then fill) and Release, a clock time in milliseconds or -1; flags -S, -T with
 * suffixes and -D change these. Other tests check that a caged player is held and guarded, that
 * timers end only their own cage, that quitting and rejoining rebuilds or drops the cage by its
 * release time, plus permissions and tab completion.
 */
package com.mellania.cage;

import static org.junit.jupiter.api.Assertions.*;

import com.mellania.cage.data.FileManager;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 002 on the stand-in server: each test has its own players and its own stretch of the world. */
class CageTest {
    @TempDir
    static File dir;
    static Server server;
    static World world;

    @BeforeAll
    static void start() throws Exception {
        server = new Server(dir);
        server.enable(CageTest.class.getClassLoader());
        world = server.getWorld("world");
    }

    static CraftPlayer join(String name, double x, boolean op) {
        CraftPlayer player = server.join(name, new Location(world, x, 64, 0.5));
        player.setOp(op);
        return player;
    }

    static Material type(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    static ConfigurationSection record(CraftPlayer player) {
        return FileManager.getData().getConfigurationSection("Players." + player.getUniqueId());
    }

    static String last(CraftPlayer player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void cageMeBuildsTheBoxFromSettings() {
        CraftPlayer steve = join("Steve", 0.3, true);
        server.dispatch(steve, "/cage me");

        for (int x = -1; x < 2; x++)
            for (int y = 63; y < 67; y++)
                for (int z = -1; z < 2; z++)
                    assertEquals(y == 63 || y == 66 ? Material.STONE : x == 0 && z == 0 ? Material.AIR : Material.IRON_BARS, type(x, y, z), x + " " + y + " " + z);
        assertEquals(0.5, steve.getLocation().getX());
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        // Defaults give bar walls, stone floor and roof and an air fill; Release -1 means no
        // timer.
        assertEquals("IRON_BARS,STONE,STONE,AIR", record(steve).getString("Materials"));
        assertEquals(List.of(1, "SURVIVAL", -1L), List.of(record(steve).getInt("Size"), record(steve).getString("GameMode"), record(steve).getLong("Release")));
        assertEquals("[Cage] You have been caged!", last(steve));
    }

    @Test
    void flagsSetSizeMaterialsAndTime() {
        CraftPlayer alex = join("Alex", 20.5, true);
        long now = System.currentTimeMillis();
        // -S:2 widens the box, -T sets every layer to glass, -TFi sets the fill to water and
        // -D:10s sets a ten-second timer.
        server.dispatch(alex, "/cage me -S:2 -T:glass -TFi:water -D:10s");

        // With size 2 around (20, 64, 0) the wall sits at x 22, the floor at y 62 and the roof at
        // y 67, while (21, 65, 1) is inside and holds water; (23, 63, 0) lies outside and stays
        // grass.
        assertEquals(Material.GLASS, type(22, 64, 0));
        assertEquals(Material.GLASS, type(20, 62, 0));
        assertEquals(Material.GLASS, type(19, 67, -1));
        assertEquals(Material.WATER, type(21, 65, 1));
        assertEquals(Material.GRASS_BLOCK, type(23, 63, 0));
        assertEquals("GLASS,GLASS,GLASS,WATER", record(alex).getString("Materials"));
        assertEquals(2, record(alex).getInt("Size"));
        // Release is about now plus 10 000 ms, allowing one second of slack.
        assertTrue(Math.abs(record(alex).getLong("Release") - now - 10_000) < 1_000);

        // Caging an already caged player is refused and keeps the old size.
        server.dispatch(alex, "/cage me -S:3");
        assertEquals("[Cage] That player is caged already.", last(alex));
        assertEquals(2, record(alex).getInt("Size"));
        // 10 s is 200 ticks: after 199 the glass stands, after one more the cage and record are
        // gone.
        server.getScheduler().tick(199);
        assertEquals(Material.GLASS, type(22, 64, 0));
        server.getScheduler().tick(1);
        assertEquals(Material.AIR, type(22, 64, 0));
        assertNull(record(alex));
    }

    @Test
    void eachBadFlagIsReportedWhileTheOthersApply() throws Exception {
        CraftPlayer bob = join("Bob", 40.5, true);
        FileConfiguration settings = FileManager.getSettings();
        // Roof set to Glass in the settings shows which layers come from settings when the flags
        // leave them unset.
        settings.set("General.Roof", "Glass");
        settings.save(FileManager.SETTINGS);
        // Flags are handled left to right, one message per bad flag: -TXx is unknown, diamond and
        // nothing are not blocks, big is no size, soon is no time; -TFl, -S:1 and -D:5 apply;
        // -S:2, -T:glass and -D:6 are refused as set already. The caged message comes last.
        server.dispatch(bob, "/cage me -TXx:stone -T:diamond -T:nothing -S:big -D:soon -TFl:oak_planks -S:1 -S:2 -T:glass -D:5 -D:6");
        settings.set("General.Roof", "Stone");
        settings.save(FileManager.SETTINGS);

        assertEquals(List.of("[Cage] Unknown argument; see /cage help.", "[Cage] That is not a block.", "[Cage] That is not a block.",
                "[Cage] The size must be a whole number.", "[Cage] That is not a time; see /cage help.", "[Cage] That argument is set already.",
                "[Cage] That argument is set already.", "[Cage] That argument is set already.", "[Cage] You have been caged!"), bob.getMessages());
        // The result mixes sources: oak planks floor from -TFl, default bar walls, glass roof from
        // the settings.
        assertEquals(Material.OAK_PLANKS, type(40, 63, 0));
        assertEquals(Material.IRON_BARS, type(41, 64, 0));
        assertEquals(Material.GLASS, type(40, 66, 0));
        assertEquals(Material.GRASS_BLOCK, type(42, 63, 0));
        // A bare -D:5 counts in ticks, so five ticks end the cage.
        server.getScheduler().tick(5);
        assertNull(record(bob));
    }

    @Test
    void holdsACagedPlayerAndGuardsThem() {
        CraftPlayer cid = join("Cid", 60.5, true), dan = join("Dan", 70.5, false);
        server.dispatch(cid, "/cage me");
        // After 5 ticks Cid is pulled back to the centre (60.5, 0.5) but keeps the yaw 45 and
        // pitch 20 he was given.
        cid.teleport(new Location(world, 62, 64, 3, 45, 20));
        server.getScheduler().tick(5);
        assertEquals(List.of(60.5, 0.5, 45f, 20f), List.of(cid.getLocation().getX(), cid.getLocation().getZ(), cid.getLocation().getYaw(), cid.getLocation().getPitch()));

        // A caged player can break no cage block and takes no damage, while the free Dan can do
        // both.
        assertFalse(server.breakBlock(cid, world.getBlockAt(61, 64, 0)));
        assertEquals(Material.IRON_BARS, type(61, 64, 0));
        assertFalse(server.damage(cid));
        assertTrue(server.breakBlock(dan, world.getBlockAt(70, 63, 0)));
        assertEquals(Material.AIR, type(70, 63, 0));
        assertTrue(server.damage(dan));
    }

    @Test
    void anEarlierTimerLeavesALaterCageAlone() {
        CraftPlayer eve = join("Eve", 80.5, true);
        // A 10-tick cage is ended and Eve caged again without -D; 20 ticks later the old timer
        // must not have removed the new cage.
        server.dispatch(eve, "/cage me -D:10");
        server.dispatch(eve, "/uncage me");
        server.dispatch(eve, "/cage me");
        server.getScheduler().tick(20);
        assertEquals(Material.IRON_BARS, type(81, 64, 0));
        server.dispatch(eve, "/uncage me");
    }

    @Test
    void uncagePutsTheBlocksBackForOneOrManyPlayers() {
        CraftPlayer fay = join("Fay", 100.5, true), gus = join("Gus", 103.5, false);
        server.join("Kim", new Location(server.getWorld("world_nether"), 103.5, 64, 0.5));
        // The chest under Gus becomes the stone floor of his cage and must come back with its two
        // diamonds.
        Block chest = world.getBlockAt(104, 63, 0);
        chest.setType(Material.CHEST);
        ((Chest) chest.getState()).getBlockInventory().addItem(new ItemStack(Material.DIAMOND, 2));

        server.dispatch(fay, "/cage Gus -D:1m");
        assertEquals("[Cage] Gus has been caged.", last(fay));
        assertEquals(Material.STONE, chest.getType());
        server.dispatch(fay, "/uncage Gus");
        assertEquals("[Cage] Gus has been uncaged.", last(fay));
        assertEquals("[Cage] You have been uncaged!", last(gus));
        assertEquals(new ItemStack(Material.DIAMOND, 2), ((Chest) chest.getState()).getBlockInventory().getContents()[0]);
        assertEquals(GameMode.SURVIVAL, gus.getGameMode());
        assertNull(record(gus));

        // Range 4 from Fay reaches Gus at 3; Kim in the nether is not counted.
        server.dispatch(fay, "/cage round 4");
        assertEquals("[Cage] 1 players have been caged.", last(fay));
        assertEquals(Material.IRON_BARS, type(104, 64, 0));
        server.dispatch(fay, "/uncage round 4");
        assertEquals("[Cage] 1 players have been uncaged.", last(fay));
        assertEquals(Material.CHEST, chest.getType());

        // A negative range and a non-number give two different messages.
        server.dispatch(fay, "/cage round -4");
        assertEquals("[Cage] The range must be a positive number.", last(fay));
        server.dispatch(fay, "/uncage round four");
        assertEquals("[Cage] Give the range as a positive number.", last(fay));
        server.dispatch(fay, "/uncage Nobody");
        assertEquals("[Cage] Nobody is not online.", last(fay));
    }

    @Test
    void aPlayerWhoQuitsIsCagedAgainOnJoinUntilTheTimeIsUp() throws Exception {
        CraftPlayer hal = join("Hal", 120.5, true);
        // Quitting removes the cage and gives back survival but keeps the record for the rejoin.
        server.dispatch(hal, "/cage me -S:2 -T:glass");
        server.quit("Hal");
        assertEquals(Material.AIR, type(122, 64, 0));
        assertEquals(GameMode.SURVIVAL, hal.getGameMode());
        assertNotNull(record(hal));

        // Rejoining at x 130.5 moves Hal back to 120.5 and rebuilds the same size-2 glass cage.
        CraftPlayer back = server.join("Hal", new Location(world, 130.5, 64, 0.5));
        assertEquals(120.5, back.getLocation().getX());
        assertEquals(Material.GLASS, type(122, 64, 0));
        assertEquals(GameMode.ADVENTURE, back.getGameMode());
        server.dispatch(back, "/uncage me");

        // Release is a clock time, so a one-tick cage whose time passes during the 100 ms sleep is
        // dropped at join and not rebuilt.
        server.dispatch(back, "/cage me -D:1");
        server.quit("Hal");
        Thread.sleep(100);
        CraftPlayer late = server.join("Hal", null);
        assertEquals(Material.AIR, type(121, 64, 0));
        assertEquals(GameMode.SURVIVAL, late.getGameMode());
        assertNull(record(late));
    }

    @Test
    void refusesTheConsoleWithoutAPlayerAndPlayersWithoutPermission() {
        CraftPlayer ivy = join("Ivy", 140.5, false);
        assertFalse(server.dispatch(server.getConsoleSender(), "/cage me"));
        assertFalse(server.dispatch(server.getConsoleSender(), "/cage round 3"));
        // Each pair is a command and the permission suffix it needs; uncage of a named player
        // needs cage.other.
        for (String[] c : new String[][] { { "cage me", "self" }, { "uncage Ivy", "other" }, { "cage round 3", "round" }, { "cage reload", "reload" } }) {
            assertFalse(server.dispatch(ivy, "/" + c[0]));
            assertEquals("[Cage] You need the permission cage." + c[1] + ".", last(ivy));
        }
        ivy.setOp(true);
        server.dispatch(ivy, "/cage reload");
        assertEquals("[Cage] Files reloaded.", last(ivy));
    }

    @Test
    void showsTheVersionTheHelpAndTheCompletions() {
        CraftPlayer jay = join("Jay", 160.5, false);
        server.dispatch(jay, "/uncage");
        assertTrue(jay.getMessages().contains("Cage version: 2.0"));
        server.dispatch(jay, "/cage help");
        assertTrue(jay.getMessages().containsAll(List.of("-S: Size of cage", "s, m, h, d, w, mo, y")));

        // Lists are compared in order; an unfinished word such as m still returns the three
        // first-level choices.
        assertEquals(List.of("me", "round", "<player>", "type", "size", "help", "reload"), server.tabComplete(jay, "/cage "));
        assertEquals(List.of("me", "round", "<player>"), server.tabComplete(jay, "/uncage m"));
        assertEquals(List.of("<range>"), server.tabComplete(jay, "/uncage round "));
        assertEquals(List.of("<material>", "clear"), server.tabComplete(jay, "/cage type "));
        // The cage:cage label completes the same as /cage.
        assertEquals(List.of("<size>", "-1"), server.tabComplete(jay, "/cage:cage size "));
        assertEquals(List.of(), server.tabComplete(jay, "/cage me "));
    }
}

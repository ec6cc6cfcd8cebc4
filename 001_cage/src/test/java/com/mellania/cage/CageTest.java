/*
 * Drives the cage plugin end to end with JUnit: each test dispatches chat commands as a player or
 * the console, then checks world blocks, game modes, chat messages and the player's stored record.
 * One server and world are built once in start() and shared by every test, so each test joins its
 * own players at its own x (0.3, 10.5, 40.5 and so on) to keep cages apart and results independent
 * of test order. The helpers join, type, record and last fetch the state the assertions read.
 */
package com.mellania.cage;

import static org.junit.jupiter.api.Assertions.*;

import com.mellania.cage.data.FileManager;

import java.io.File;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Banner;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Skull;
import org.bukkit.block.banner.Pattern;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_17_R1.block.CraftSign;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 001 on the stand-in server: each test has its own players and its own stretch of the world. */
class CageTest {
    /**
     * Being static, this one directory serves the whole class, and the shared server is rooted in
     * it.
     */
    @TempDir
    static File dir;
    static Server server;
    static World world;

    @BeforeAll
    static void start() throws Exception {
        // Must run before any join or dispatch; world is read once after enabling and then reused
        // by every helper.
        server = new Server(dir);
        server.enable(CageTest.class.getClassLoader());
        world = server.getWorld("world");
    }

    /**
     * Spawns at (x, 64, 0.5), so the player's feet are in the layer above y 63; op decides whether
     * the permission checks pass.
     */
    static CraftPlayer join(String name, double x, boolean op) {
        CraftPlayer player = server.join(name, new Location(world, x, 64, 0.5));
        player.setOp(op);
        return player;
    }

    static Material type(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    /**
     * Gives null once the player's section under Players.<uuid> is gone, which is how tests check
     * that uncaging dropped the record.
     */
    static ConfigurationSection record(CraftPlayer player) {
        return FileManager.getData().getConfigurationSection("Players." + player.getUniqueId());
    }

    /**
     * Throws if the player has received no message yet, so call it only after a dispatch that
     * replies.
     */
    static String last(CraftPlayer player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void cageMeBuildsTheBoxFromSettings() {
        CraftPlayer steve = join("Steve", 0.3, true);
        server.dispatch(steve, "/cage me");

        // Size 1 makes a 3 by 4 by 3 box around the block (0, 64, 0): stone floor at y 63 and roof
        // at y 66, iron bars in the walls at y 64 and 65, and air in the player's own column, e.g.
        // (1, 64, 0) is bars and (0, 65, 0) is air.
        for (int x = -1; x < 2; x++)
            for (int y = 63; y < 67; y++)
                for (int z = -1; z < 2; z++)
                    assertEquals(y == 63 || y == 66 ? Material.STONE : x == 0 && z == 0 ? Material.AIR : Material.IRON_BARS, type(x, y, z), x + " " + y + " " + z);
        assertEquals(Material.AIR, type(2, 64, 0));
        // The player joined at x 0.3 and is expected to be moved to the block centre 0.5.
        assertEquals(0.5, steve.getLocation().getX());
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        // The mode from before caging is kept as text in the record while the player is held in
        // adventure.
        assertEquals("SURVIVAL", record(steve).getString("GameMode"));
        assertEquals(0.5, record(steve).getLocation("Location").getX());
        assertEquals("[Cage] You have been caged!", last(steve));
    }

    @Test
    void uncageMePutsEveryBlockBackWithItsState() {
        CraftPlayer alex = join("Alex", 10.5, true);
        // Five blocks with state in Alex's box around (10, 64, 0): sign and barrel in the walls,
        // chest in the floor, banner at y 65 and skull in the roof; each is overwritten by the
        // cage and must come back with its state.
        Block sign = world.getBlockAt(11, 64, 0), chest = world.getBlockAt(10, 63, 0), barrel = world.getBlockAt(9, 64, 1),
                banner = world.getBlockAt(11, 65, 1), skull = world.getBlockAt(9, 66, -1);
        sign.setType(Material.OAK_SIGN);
        CraftSign signState = (CraftSign) sign.getState();
        signState.setLine(1, "hello");
        signState.setColor(DyeColor.RED);
        signState.setGlowingText(true);
        chest.setType(Material.CHEST);
        ((Chest) chest.getState()).getBlockInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        ((Chest) chest.getState()).setLock("key");
        barrel.setType(Material.BARREL);
        ((Container) barrel.getState()).getInventory().addItem(new ItemStack(Material.STICK, 5));
        banner.setType(Material.WHITE_BANNER);
        ((Banner) banner.getState()).setBaseColor(DyeColor.BLUE);
        ((Banner) banner.getState()).setPatterns(List.of(new Pattern(DyeColor.RED, "cross")));
        skull.setType(Material.PLAYER_HEAD);
        ((Skull) skull.getState()).setOwningPlayer(alex);

        server.dispatch(alex, "/cage me");
        assertEquals(Material.IRON_BARS, sign.getType());
        alex.teleport(new Location(world, 30, 70, 30, 90, 0));
        server.dispatch(alex, "/uncage me");

        CraftSign back = (CraftSign) sign.getState();
        assertEquals(List.of("", "hello", DyeColor.RED, true), List.of(back.getLine(0), back.getLine(1), back.getColor(), back.isGlowingText()));
        assertEquals(new ItemStack(Material.DIAMOND, 3), ((Chest) chest.getState()).getBlockInventory().getContents()[0]);
        assertEquals("key", ((Chest) chest.getState()).getLock());
        assertEquals(new ItemStack(Material.STICK, 5), ((Container) barrel.getState()).getInventory().getContents()[0]);
        assertEquals(DyeColor.BLUE, ((Banner) banner.getState()).getBaseColor());
        assertEquals(List.of(new Pattern(DyeColor.RED, "cross")), ((Banner) banner.getState()).getPatterns());
        // assertSame expects the very player instance back as owner, not just an equal one.
        assertSame(alex, ((Skull) skull.getState()).getOwningPlayer());
        // Box blocks that held nothing special must also revert: the roof above Alex to air and a
        // floor corner to the grass surface.
        assertEquals(Material.AIR, type(10, 66, 0));
        assertEquals(Material.GRASS_BLOCK, type(11, 63, 1));

        assertEquals(List.of(10.5, 64.0, 90f), List.of(alex.getLocation().getX(), alex.getLocation().getY(), alex.getLocation().getYaw()));
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        // The record is removed once the player is uncaged.
        assertNull(record(alex));
        assertEquals("[Cage] You have been uncaged!", last(alex));
    }

    @Test
    void cagesOthersByNameAndByRange() {
        // Bob is op and issues the commands; Cid stands 3 blocks from Bob and Dan 20, both in the
        // same world.
        CraftPlayer bob = join("Bob", 40.5, true), cid = join("Cid", 43.5, false), dan = join("Dan", 60.5, false);
        // Kim stands at Cid's x and z but in the nether, so she is near only if the world is
        // ignored.
        CraftPlayer kim = server.join("Kim", new Location(server.getWorld("world_nether"), 43.5, 64, 0.5));

        server.dispatch(bob, "/cage Cid");
        assertEquals("[Cage] Cid has been caged.", last(bob));
        // Cid's cage is centred on x 43.5, so its east wall is the block at x 44.
        assertEquals(Material.IRON_BARS, type(44, 64, 0));
        server.dispatch(bob, "/uncage Cid");
        assertEquals("[Cage] Cid has been uncaged.", last(bob));
        assertEquals(Material.AIR, type(44, 64, 0));

        // Range 5 from Bob catches only Cid (distance 3); Dan at 20 is too far, Kim is in another
        // world and Bob himself is not counted, hence the count of 1.
        server.dispatch(bob, "/cage round 5");
        assertEquals("[Cage] 1 players have been caged.", last(bob));
        assertEquals(GameMode.ADVENTURE, cid.getGameMode());
        assertEquals(GameMode.SURVIVAL, kim.getGameMode());
        assertEquals(GameMode.SURVIVAL, dan.getGameMode());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        server.dispatch(bob, "/uncage round 5");
        assertEquals("[Cage] 1 players have been uncaged.", last(bob));
        assertEquals(Material.AIR, type(44, 64, 0));
        assertEquals(GameMode.SURVIVAL, cid.getGameMode());

        // Caging yourself by name must send exactly one message, the self message, and not a
        // second report to the sender.
        int before = bob.getMessages().size();
        server.dispatch(bob, "/cage Bob");
        assertEquals("[Cage] You have been caged!", last(bob));
        assertEquals(before + 1, bob.getMessages().size());
        server.dispatch(bob, "/cage Nobody");
        assertEquals("[Cage] Nobody is not online.", last(bob));
    }

    @Test
    void refusesTheConsoleWithoutAPlayerAndPlayersWithoutPermission() {
        // The console cannot use me or round without a player, so those dispatches return false,
        // while naming a player works.
        CraftPlayer eve = join("Eve", 80.5, false);
        assertFalse(server.dispatch(server.getConsoleSender(), "/cage me"));
        assertFalse(server.dispatch(server.getConsoleSender(), "/uncage round 3"));
        assertTrue(server.dispatch(server.getConsoleSender(), "/cage Eve"));
        assertEquals(GameMode.ADVENTURE, eve.getGameMode());
        server.dispatch(server.getConsoleSender(), "/uncage Eve");

        // Each pair is a subcommand and the permission suffix it needs, e.g. round 3 needs
        // cage.round.
        for (String[] c : new String[][] { { "me", "self" }, { "Eve", "other" }, { "round 3", "round" }, { "reload", "reload" } }) {
            assertFalse(server.dispatch(eve, "/cage " + c[0]));
            assertEquals("[Cage] You need the permission cage." + c[1] + ".", last(eve));
        }
        // None of the refused attempts may have caged Eve.
        assertEquals(GameMode.SURVIVAL, eve.getGameMode());

        eve.setOp(true);
        // Negative, non-numeric, missing and extra arguments all give the same range message and a
        // false result.
        for (String range : new String[] { "round -3", "round ten", "round", "round 3 4" }) {
            assertFalse(server.dispatch(eve, "/cage " + range));
            assertEquals("[Cage] Give the range as a positive number.", last(eve));
        }
    }

    @Test
    void withoutArgumentsShowsTheVersionAndHelpShowsTheCommands() {
        CraftPlayer fay = join("Fay", 100.5, false);
        server.dispatch(fay, "/cage");
        assertTrue(fay.getMessages().contains("Cage version: 1.0"));
        // Clearing the log makes the next check prove that uncage also prints the version line.
        fay.getMessages().clear();
        server.dispatch(fay, "/uncage");
        assertTrue(fay.getMessages().contains("Cage version: 1.0"));
        server.dispatch(fay, "/cage help");
        assertTrue(fay.getMessages().containsAll(List.of("Cage | Help Page", "/(un)cage round [range]", "/cage reload")));
    }

    /**
     * Changes the caged message and deletes the data file, then expects reload to recreate the
     * file and use the new text with its colour code removed.
     */
    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        CraftPlayer gus = join("Gus", 120.5, true);
        FileConfiguration settings = FileManager.getSettings();
        settings.set("Messages.Caged", "&6Locked up");
        settings.save(FileManager.SETTINGS);
        assertTrue(FileManager.DATA.delete());

        server.dispatch(gus, "/cage reload");
        assertEquals("[Cage] Files reloaded.", last(gus));
        assertTrue(FileManager.DATA.exists());
        server.dispatch(gus, "/cage me");
        assertEquals("[Cage] Locked up", last(gus));
        // Puts the default message back, because the shared server keeps this settings file for
        // the tests that follow; it is only reached if the earlier assertions pass.
        settings.set("Messages.Caged", "&cYou have been caged!");
        settings.save(FileManager.SETTINGS);
    }

    /**
     * Worked timing: the first cage at tick 0 is due at tick 40; Hal is uncaged and caged again at
     * tick 20, due at 60. At tick 59 the bars still stand, so the tick-40 timer left the new cage
     * alone, and at tick 60 it falls. Setting -1 right after caging shows that the duration is
     * read when the cage is built.
     */
    @Test
    void staysForStayDurationTicks() throws Exception {
        CraftPlayer hal = join("Hal", 140.5, true);
        FileConfiguration settings = FileManager.getSettings();
        settings.set("General.StayDuration", 40);
        settings.save(FileManager.SETTINGS);
        server.dispatch(hal, "/cage me");
        server.getScheduler().tick(20);
        server.dispatch(hal, "/uncage me");
        server.dispatch(hal, "/cage me");
        settings.set("General.StayDuration", -1);
        settings.save(FileManager.SETTINGS);

        server.getScheduler().tick(39);
        assertEquals(Material.IRON_BARS, type(141, 64, 0));
        server.getScheduler().tick(1);
        assertEquals(Material.AIR, type(141, 64, 0));
        assertEquals(GameMode.SURVIVAL, hal.getGameMode());
        assertNull(record(hal));
    }

    /**
     * Quitting must remove the cage and the record, so rejoining neither rebuilds the cage nor
     * keeps adventure mode.
     */
    @Test
    void quittingTakesTheCageDownForGood() {
        CraftPlayer ivy = join("Ivy", 160.5, true);
        server.dispatch(ivy, "/cage me");
        server.quit("Ivy");
        assertEquals(Material.AIR, type(161, 64, 0));
        assertNull(record(ivy));

        CraftPlayer again = server.join("Ivy", null);
        assertEquals(Material.AIR, type(161, 64, 0));
        assertEquals(GameMode.SURVIVAL, again.getGameMode());
    }
}

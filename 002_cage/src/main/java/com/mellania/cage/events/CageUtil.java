/*
 * Builds a box of blocks around a player, holds them inside it and takes it down again, keeping
 * enough on disk to rebuild it after a rejoin. cagePlayer stores location, materials, size, prior
 * game mode and release time under Players.<uuid> in Data.yml. It then snapshots the blocks it
 * will overwrite into CAGE_DATA, places the cage and schedules the release. A repeating task pulls
 * every player in CAGE_DATA back to their cage center, and the listeners cancel block breaks and
 * damage for them. uncagePlayer restores the snapshots and game mode; on quit the stored record is
 * kept so onJoin can rebuild the cage or release the player once the time is up.
 */
package com.mellania.cage.events;

import com.mellania.cage.data.FileManager;
import com.mellania.cage.util.CommonUtil;
import com.mellania.score.bukkit.block.BlockReplica;
import com.mellania.score.time.TimeUnit;
import com.mellania.score.util.ScheduleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CageUtil implements Listener {
	
	/**
	 * Each index picks an entry of the materials array and matches the order of MATERIAL_PATHS, so
	 * both must keep the same order.
	 */
	enum Slot {

		WALL(0),
		FLOOR(1),
		ROOF(2),
		FILLER(3);
		
		private int index;

		private Slot(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	private static final String[] MATERIAL_PATHS = { "Walls", "Floor", "Roof", "Filler" };
	
	private static class CageData {
		
		private final List<BlockReplica> blocks;
		private final Location center;
		/**
		 * Each cage gets a fresh ID, so a scheduled release can tell whether its cage is still the
		 * current one.
		 */
		private final UUID cageID = UUID.randomUUID();

		private CageData(List<BlockReplica> blocks, Location center) {
			super();
			this.blocks = blocks;
			this.center = center;
		}

	}
	
	/**
	 * Keyed by the Player object, not the UUID; Data.yml also holds records for players who left
	 * while caged.
	 */
	private static final Map<Player, CageData> CAGE_DATA = new HashMap<>();
	
	static {
		
		// Copies the player's current facing onto the stored center before teleporting, so caged
		// players can look around while any movement is undone.
		ScheduleUtils.runEvery(5L, () -> {
			for (Map.Entry<Player, CageData> e : CAGE_DATA.entrySet()) {
				Player player = e.getKey();
				Location center = e.getValue().center;
				center.setDirection(player.getLocation().getDirection()); // Keep head movement
				player.teleport(center);
			}
			
		});
		
	}
	
	public static void cagePlayer(Player player) { cagePlayer(player, null, null, null); }

	public static void cagePlayer(Player player, Material[] materials, Integer size, Long duration) {
		
		FileConfiguration settings = FileManager.getSettings();
		FileConfiguration data = FileManager.getData();
		String path = "Players." + player.getUniqueId() + ".";
		
		CommonUtil.sendMessage(player, settings.getString("Messages.Caged"));
		
		Map<Block, Slot> blocks = new HashMap<>();
		Material mats[];
		
		// Passed materials are used only with exactly one per slot. Slots left unset take names from
		// settings with spaces turned into underscores, so "iron bars" becomes IRON_BARS; an
		// unknown name makes valueOf throw.
		if (materials == null || materials.length != Slot.values().length) {
			// A new array is all nulls, so every slot takes its material from the settings below.
			mats = new Material[Slot.values().length];
		} else mats = materials;
		for (int i = 0; i < MATERIAL_PATHS.length; i++)
			if (mats[i] == null)
				mats[i] = Material.valueOf(String.valueOf(settings.getString("General." + MATERIAL_PATHS[i])).replaceAll("\\s+","_").toUpperCase());
		GameMode gameMode = GameMode.valueOf(settings.getString("General.GameMode", GameMode.ADVENTURE.toString()).toUpperCase());
		// The delay goes to runIn and to TimeUnit.ticksToMillis, so it is in ticks; -1 means no
		// timed release.
		long delay = (duration == null) ? settings.getLong("General.StayDuration", -1L) : duration;
		// Block coordinates plus 0.5 on x and z give the center of the player's block: standing at
		// (10.3, 64, -5.8) gives (10.5, 64, -5.5).
		Location location = player.getLocation().getBlock().getLocation().add(0.5d, 0d, 0.5d);
		int radius = (size == null) ? data.getInt(path + "Size", 1) : size;
		
		// Collect the cage blocks around the player: floor below, roof above, walls at the edges, filler inside
		for (int x = -radius; x < 1+radius; x++) {
			for (int y = -radius; y < 2+radius; y++) {
				for (int z = -radius; z < 1+radius; z++) {
					
					Slot slot = (y == -radius) ?
							Slot.FLOOR : (y == (1+radius)) ?
								Slot.ROOF : (-radius < x && x < radius && -radius < y && y < (radius+1) && -radius < z && z < radius) ?
										Slot.FILLER : Slot.WALL;
					blocks.put(player.getLocation().add(x, y, z).getBlock(), slot);
				}
			}
		}
		
		data.set(path + "Location", location);
		// Joined in Slot order; onJoin splits this string back into the array.
		data.set(path + "Materials", mats[0].toString() + "," + mats[1].toString() + "," + mats[2].toString() + "," + mats[3].toString());
		data.set(path + "Size", radius);
		data.set(path + "GameMode", player.getGameMode().toString());
		// Stored as an absolute time in milliseconds, or -1 when there is no timed release.
		data.set(path + "Release", delay == -1L ? -1L : System.currentTimeMillis() + TimeUnit.ticksToMillis(delay));
		FileManager.saveFile(FileManager.DATA, data);
		
		player.teleport(location);
		player.setGameMode(gameMode);
		// The snapshots are taken before setType below, so they hold the blocks as they were
		// before the cage.
		CageData cd = new CageData(blocks.keySet().stream().map(b -> BlockReplica.wrap(b)).collect(Collectors.toList()), location);
		CAGE_DATA.put(player, cd);
		
		for (Map.Entry<Block, Slot> e : blocks.entrySet()) {
			e.getKey().setType(mats[e.getValue().index]);
		}
		
		// Only a positive delay schedules a release, so -1 or 0 leaves the player caged until
		// uncagePlayer is called elsewhere.
		if (0L < delay) {
			ScheduleUtils.runIn(delay, () -> {
				CageData cd2 = CAGE_DATA.get(player);
				// If the player was caged again in the meantime the IDs differ, so an older timer
				// leaves the newer cage alone.
				if (cd2 != null && cd2.cageID.equals(cd.cageID)) uncagePlayer(player, false);
			});
		}
		
	}
	
	public static void uncagePlayer(Player player, boolean saveData) {
		
		if (!isCaged(player)) return;
		
		// Restore the blocks replaced by the cage
		if (CAGE_DATA.containsKey(player)) {
			// remove returns the data as it drops the entry, which also stops the repeating task
			// from pulling this player back.
			for (BlockReplica br : CAGE_DATA.remove(player).blocks) br.spawn();
		}
		
		FileConfiguration config = FileManager.getData();
		// Read before the record may be deleted below, since it holds the mode the player had
		// before being caged.
		GameMode gamemode = GameMode.valueOf(config.getString("Players." + player.getUniqueId() + ".GameMode"));
		
		if (!saveData) {
			config.set("Players." + player.getUniqueId(), null);
			FileManager.saveFile(FileManager.DATA, config);
		}
		
		CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.Uncaged"));
		player.setGameMode(gamemode);
		
	}
	
	// Listener \\
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		
		Player player = event.getPlayer();
		
		ConfigurationSection section = FileManager.getData().getConfigurationSection("Players." + player.getUniqueId().toString());
		if (section == null) return;
		
		// Materials must hold one name per Slot, in Slot order, as cagePlayer writes it.
		String[] arr = section.getString("Materials").split(",");
		Material[] mats = new Material[Slot.values().length];
		for (int i = 0; i < mats.length; i++) mats[i] = Material.valueOf(arr[i]);
		player.teleport(section.getLocation("Location"));
		
		long release = section.getLong("Release");
		
		// An expired timed cage is released at once; -1 marks a cage with no release time.
		if (release-System.currentTimeMillis() <= 0L && release != -1L) {
			
			uncagePlayer(player, false);
			return;
		}
		
		// Remaining milliseconds divided by 50, the length of a tick at 20 ticks per second, give
		// the delay in ticks: 6000 ms left becomes 120. cagePlayer then writes a new release time
		// from that delay.
		cagePlayer(player, mats, section.getInt("Size"), release == -1L ? -1L : (release-System.currentTimeMillis())/50L);
		
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		
		Player player = event.getPlayer();
		if (!isCaged(player)) return;
		
		// Passing true restores the world blocks but keeps the Data.yml record for the next join.
		uncagePlayer(player, true);
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		
		Player player = event.getPlayer();
		if (!CAGE_DATA.containsKey(player)) return;
		
		event.setCancelled(true);
	}
	
	@EventHandler
	public void onDamageTake(EntityDamageEvent event) {
		
		Entity player = event.getEntity();
		// Only Player objects are keys in the map, so damage to any other entity is never
		// cancelled here.
		if (!CAGE_DATA.containsKey(player)) return;
		
		event.setCancelled(true);
	}
	
	/**
	 * Checks if a player is caged
	 * @param player the player to check
	 * @return true if the player is caged or has stored cage data
	 */
	public static boolean isCaged(Player player) {
		
		// A stored record also counts, so a player who left while caged is still treated as caged.
		return CAGE_DATA.containsKey(player) || FileManager.getData().getConfigurationSection("Players").getKeys(false).contains(player.getUniqueId().toString());
	}
	
}

package com.mellania.cage.events;

import com.mellania.cage.Cage;
import com.mellania.cage.data.FileManager;
import com.mellania.cage.util.CommonUtil;
import com.mellania.score.bukkit.block.BlockReplica;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CageUtil implements Listener {
  /**
   * slot indexes the material array in cagePlayer and follows the order of MATERIAL_PATHS: Walls,
   * Floor, Roof, Filler.
   */
  private enum Place {
    WALL(0),
    FLOOR(1),
    ROOF(2),
    FILLER(3);
    
    private Place(int slot){
      this.slot = slot;
    }
    
    private int slot;
  }
  
  private static final Cage PLUGIN = Cage.getInstance();
  private static final String[] MATERIAL_PATHS = {"Walls", "Floor", "Roof", "Filler"};
  /**
   * A player has an entry here only while caged in this session; it holds the replicas needed to
   * undo the cage.
   */
  private static final HashMap<Player, List<BlockReplica>> CAGE_DATA = new HashMap<Player, List<BlockReplica>>();
  
  public static void cagePlayer(final Player player){
    FileConfiguration settings = FileManager.getSettings();
    
    CommonUtil.sendMessage(player, settings.getString("Messages.Caged"));//Notify player
    
    final HashMap<Block, Place> blocks = new HashMap<Block, Place>();
    Material[] mats = new Material[MATERIAL_PATHS.length];
    
    //Get materials
    for(int i = 0; i < MATERIAL_PATHS.length; i++){
      // Spaces become underscores and letters are upper-cased, e.g. "oak planks" gives OAK_PLANKS.
      // A missing key becomes "NULL", and valueOf throws on any unknown name.
      mats[i] = Material.valueOf(String.valueOf(settings.getString("General." + MATERIAL_PATHS[i])).replaceAll("\\s+", "_").toUpperCase());
    }
    
    GameMode gameMode = GameMode.valueOf(settings.getString("General.GameMode", "Adventure").toUpperCase()); //Gamemode
    // The delay is in ticks for runTaskLater; the default of -1, or 0, means no automatic release.
    int delay = settings.getInt("General.StayDuration", -1); //Duration
    
    //Getting data configuration
    final FileConfiguration data = FileManager.getData();
    String path = "Players." + player.getUniqueId() + ".";
    
    //Get or set player location and set it to center-top of block
    Location location = (data.getLocation(path + "Location") == null ? player.getLocation() : data.getLocation(path + "Location")).getBlock().getLocation().add(.5, 0, .5);
    
    //Saving data to file
    if(!isSaved(player)){
      //Setting data
      data.set(path + "GameMode", player.getGameMode().toString());
      data.set(path + "Location", location);//Save currect location as the location
      
      //Saving file
      FileManager.saveFile(FileManager.DATA, data);
    }
    
    //Tp and set gamemode
    player.teleport(location);
    player.setGameMode(gameMode);
    
    //Loop through block locations
    for(int x = -1; x < 2; x++){
      for(int y = -1; y < 3; y++){
        for(int z = -1; z < 2; z++){
          Place p = y == -1 ? Place.FLOOR : y == 2 ? Place.ROOF : x == 0 && z == 0 && (y == 0 || y == 1) ? Place.FILLER : Place.WALL; //Get location type
          blocks.put(player.getLocation().add(x, y, z).getBlock(), p); //Add to block set
        }
      }
    }
    
    // The replicas must be captured before any setType below, or they would record the cage
    // materials.
    final List<BlockReplica> cage = blocks.keySet().stream().map(b -> BlockReplica.wrap(b)).collect(Collectors.toList());
    CAGE_DATA.put(player, cage);
    
    //Spawning blocks
    for(Map.Entry<Block, Place> e : blocks.entrySet()){
      e.getKey().setType(mats[e.getValue().slot]);
    }
    
    //If there's a delay, schedule to uncage after duration
    if(delay > 0){
      // The task still fires if the player was released earlier; it uncages only while this cage is
      // the one that stands, so a later cage keeps its own time.
      Bukkit.getScheduler().runTaskLater(PLUGIN, new Runnable(){
        @Override
        public void run(){
          if(CAGE_DATA.get(player) == cage) uncagePlayer(player, true);
        }
      }, delay);
    }
  }
  
  public static void uncagePlayer(Player player, boolean removeData){
    if(!CAGE_DATA.containsKey(player)) return;
    
    //Clean up cage
    CAGE_DATA.remove(player).forEach(br -> br.spawn());
    
    FileConfiguration config = FileManager.getData();
    String path = "Players." + player.getUniqueId() + ".";
    
    //Getting data
    GameMode gamemode = GameMode.valueOf(config.getString(path + "GameMode")); //Get gamemode
    Location location = config.getLocation(path + "Location"); //Get location
    
    //Removing data from file
    if(removeData){
      config.set("Players." + player.getUniqueId(), null);
    }
    FileManager.saveFile(FileManager.DATA, config);
    
    // For an offline player the blocks and file are still handled, but teleport and game mode are
    // skipped.
    if(!player.isOnline()) return;
    
    //Apply data
    CommonUtil.sendMessage(player, FileManager.getSettings().getString("Messages.Uncaged")); //Notify player
    if(location != null){
      // The player goes back to the saved spot but keeps their current facing.
      player.teleport(location.setDirection(player.getLocation().getDirection())); //Teleport to original location with current direction
    }
    player.setGameMode(gamemode); //Set gamemode
  }
  
  @EventHandler
  public void onJoin(PlayerJoinEvent event){
    Player player = event.getPlayer();
    if(!isSaved(player)) return;
    cagePlayer(player);
  }
  
  @EventHandler
  public void onQuit(PlayerQuitEvent event){
    Player player = event.getPlayer();
    if(!isSaved(player)) return;
    // Quitting removes the stored entry, so the player is not caged on the next join.
    uncagePlayer(player, true);
  }
  
  //Player data check
  private static boolean isSaved(Player player){
    // This needs a "Players" section in the data file; getConfigurationSection returns null
    // without one.
    return FileManager.getData().getConfigurationSection("Players").getKeys(false).contains(player.getUniqueId().toString());
  }
}

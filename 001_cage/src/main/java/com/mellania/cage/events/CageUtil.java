package com.mellania.cage.events;

import com.mellania.cage.Cage;
import com.mellania.cage.data.FileManager;
import com.mellania.cage.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Banner;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_17_R1.block.CraftSign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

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
  
  /**
   * Snapshot of a block taken before the cage overwrites it: its type, its block data and any
   * state-specific extras, so spawn() can put it back.
   */
  private static class BlockReplica {
    private BlockReplica(Block b){
      this.original = b.getLocation();
      this.material = b.getType();
      this.data = b.getBlockData();
      this.extraData = CustomBlock.auto(b.getState());
    }
    
    /**
     * Type goes before block data, and the extras are applied to a fresh getState() of the rebuilt
     * block.
     */
    public void spawn(Location location){
      Block c = location.getBlock();
      c.setType(this.material);
      c.setBlockData(this.data);
      if(this.extraData != null){
        this.extraData.apply(c.getState());
      }
    }
    
    public void spawn(){
      spawn(original);
    }
    
    private Location original;
    private Material material;
    private BlockData data;
    private CustomBlock extraData;
    
    private static class SkullBlock extends CustomBlock<Skull>{
      private SkullBlock(Skull s){
        this.owner = s.getOwningPlayer();
      }
      
      @Override
      protected void apply(Skull s){
        if(this.owner == null) return;
        s.setOwningPlayer(this.owner);
        s.update(true);
      }
      
      private OfflinePlayer owner;
    }
    
    private static class SignBlock extends CustomBlock<Sign>{
      private SignBlock(Sign s){
        for(int i = 0; i < 4; i++){
          this.text.put(i, s.getLine(i));
        }
        this.color = s.getColor();
        // Glowing text is only read and written from version 17 on, through the CraftSign cast.
        if(Cage.versionAtLeast(17)){
          this.glow = ((CraftSign)s).isGlowingText();
        }
      }
      
      @Override
      @SuppressWarnings("deprecation")
      protected void apply(Sign s){
        for(Map.Entry<Integer, String> e : this.text.entrySet()){
          s.setLine(e.getKey(), e.getValue());
        }
        s.setColor(this.color);
        if(Cage.versionAtLeast(17)){
          ((CraftSign)s).setGlowingText(this.glow);
        }
        s.update(true);
      }
      
      private HashMap<Integer, String> text = new HashMap<Integer, String>();
      private boolean glow;
      private DyeColor color;
    }
    
    private static class ContainerBlock extends CustomBlock<Container> {
      private ContainerBlock(Container c){
        this.contents = c.getInventory().getContents();
        this.lock = c.getLock();
      }
      
      @Override
      protected void apply(Container c){
        c.getInventory().setContents(this.contents);
        c.setLock(this.lock);
      }
      
      private ItemStack[] contents;
      private String lock;
    }
    
    /**
     * getBlockInventory covers only this chest's own slots, not the combined inventory of a double
     * chest.
     */
    private static class ChestBlock extends CustomBlock<Chest> {
      private ChestBlock(Chest c){
        this.contents = c.getBlockInventory().getContents();
        this.lock = c.getLock();
      }
      
      @Override
      protected void apply(Chest c){
        c.getBlockInventory().setContents(this.contents);
        c.setLock(this.lock);
      }
      
      private ItemStack[] contents;
      private String lock;
    }
    
    private enum BlockType {
      REGULAR,
      CONTAINER,
      CHEST,
      SIGN,
      BANNER,
      SKULL;
      
      /**
       * Chest is tested before Container because a Chest is also a Container; swapping them would
       * send chests to ContainerBlock.
       */
      private static BlockType get(BlockState b){
        if(b instanceof Chest) return CHEST;
        else if(b instanceof Container) return CONTAINER;
        else if(b instanceof Sign) return SIGN;
        else if(b instanceof Banner) return BANNER;
        else if(b instanceof Skull) return SKULL;
        else return REGULAR;
      }
    }
    
    private static class BannerBlock extends CustomBlock<Banner> {
      private DyeColor color;
      private List<Pattern> patterns;
      
      private BannerBlock(Banner b){
        this.color = b.getBaseColor();
        this.patterns = b.getPatterns();
      }
      
      @Override
      protected void apply(Banner b){
        b.setBaseColor(this.color);
        b.setPatterns(this.patterns);
        b.update(true);
      }
    }
    
    private static abstract class CustomBlock<T extends BlockState> { //Abstract blockstate | allow for applying data based on block type as to avoid casting
      /**
       * Returns null for REGULAR blocks, and spawn() then restores only the type and block data.
       */
      private static final CustomBlock<? extends BlockState> auto(BlockState b){
        switch (BlockType.get(b)) {
          case CONTAINER://Instead of me having to create a ContainerBlock for every typed Container, one is created that can be applied on all
            return new ContainerBlock((Container)b);
          case CHEST:
            return new ChestBlock((Chest)b);
          case SIGN:
            return new SignBlock((Sign)b);
          case BANNER:
            return new BannerBlock((Banner)b);
          case SKULL:
            return new SkullBlock((Skull)b);
          default:
            break;
        }
        
        return null;
      }
      
      protected abstract void apply(T blockState); //Add data to block
    }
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
    Material[] mats = new Material[4];
    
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
    CAGE_DATA.put(player, blocks.keySet().stream().map(b -> new BlockReplica(b)).collect(Collectors.toList()));
    
    //Spawning blocks
    for(Map.Entry<Block, Place> e : blocks.entrySet()){
      e.getKey().setType(mats[e.getValue().slot]);
    }
    
    //If there's a delay, schedule to uncage after duration
    if(delay > 0){
      // The task still fires if the player was released earlier; uncagePlayer then returns at once
      // because no CAGE_DATA entry is left.
      Bukkit.getScheduler().runTaskLater(PLUGIN, new Runnable(){
        @Override
        public void run(){
          uncagePlayer(player, true);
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

/*
 * Snapshots a block's location, material and block data, plus extra state for a few kinds of
 * block, so the block can be rebuilt later at its old place or at another one. wrap builds the
 * snapshot. CustomBlock.auto uses BlockType.get to choose a CustomBlock subclass for the block's
 * state. spawn sets the type and data first and then passes the fresh state to that subclass's
 * apply. Chests, other containers, signs, banners and skulls keep extra data; any other block
 * keeps only its type and data.
 */
package com.mellania.score.bukkit.block;

import com.mellania.cage.Cage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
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
import org.bukkit.craftbukkit.v1_17_R1.block.CraftSign;
import org.bukkit.inventory.ItemStack;

public class BlockReplica {
  public static BlockReplica wrap(Block b){
    return new BlockReplica(b);
  }
  
  /**
   * Everything is read once, here; later changes to the source block do not reach the replica. For
   * a plain block auto returns null, so extraData stays null.
   */
  private BlockReplica(Block b){
    this.original = b.getLocation();
    this.material = b.getType();
    this.data = b.getBlockData();
    this.extraData = CustomBlock.auto(b.getState());
  }
  
  /**
   * The type and data are set before getState is called, so the state handed to apply is the new
   * block's. apply is called through the raw type, and its generic cast only holds because setting
   * the captured material gives a state of the captured kind.
   */
  public void spawn(Location location){
    Block c = location.getBlock();
    c.setType(this.material);
    c.setBlockData(this.data);
    if(this.extraData != null){
      this.extraData.apply(c.getState());
    }
  }
  
  /**
   * Rebuilds the block where it was captured.
   */
  public void spawn(){
    spawn(original);
  }
  
  private Location original;
  private Material material;
  private BlockData data;
  private CustomBlock extraData;
  
  /**
   * Keeps only the owning player; the constructor stores null when the skull has none.
   */
  private static class SkullBlock extends CustomBlock<Skull>{
    private SkullBlock(Skull s){
      this.owner = s.getOwningPlayer();
    }
    
    @Override
    protected void apply(Skull s){
      // With no owner the skull is left as placed.
      if(this.owner == null) return;
      s.setOwningPlayer(this.owner);
      s.update(true);
    }
    
    private OfflinePlayer owner;
  }
  
  private static class SignBlock extends CustomBlock<Sign>{
    private SignBlock(Sign s){
      // Signs have four lines, indexes 0 to 3; each one is stored under its index.
      for(int i = 0; i < 4; i++){
        this.text.put(i, s.getLine(i));
      }
      this.color = s.getColor();
      // The cast to the server's CraftSign only runs when the version check passes. Otherwise glow
      // stays false and apply skips it too.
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
    /**
     * The whole inventory array and the lock string are stored as read; apply writes them back in
     * the same form.
     */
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
   * getBlockInventory is the inventory of this chest block alone, so each half of a double chest
   * keeps its own items.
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
    
    private static BlockType get(BlockState b){
      // Chest is tested before Container because every Chest is also a Container. In the other
      // order, chests would become CONTAINER.
      if(b instanceof Chest) return CHEST;
      else if(b instanceof Container) return CONTAINER;
      else if(b instanceof Sign) return SIGN;
      else if(b instanceof Banner) return BANNER;
      else if(b instanceof Skull) return SKULL;
      else return REGULAR;
    }
  }
  
  /**
   * Stores the base colour and the pattern list, and restores both before forcing an update.
   */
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
     * The REGULAR case falls to null, which spawn reads as having no extra data.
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

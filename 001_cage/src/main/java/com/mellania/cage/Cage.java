/*
 * Main plugin class that keeps a static handle to itself, prints a console banner on enable and
 * disable, and loads the plugin's files on enable. When the plugin is disabled, it releases every
 * caged online player but keeps their saved entries, so the join handler cages them again later.
 * It also maps the server version string to a minor version number that callers can test with
 * versionAtLeast.
 */
package com.mellania.cage;

import com.mellania.cage.data.FileManager;
import com.mellania.cage.data.GlobalStrings;
import com.mellania.cage.events.CageUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Cage extends JavaPlugin {
  public Cage() {
    // Set during construction so that CageUtil's static field can read a non-null instance once
    // that class is loaded.
    instance = this;
  }
  
  public static final ConsoleCommandSender CONSOLE = Bukkit.getServer().getConsoleSender();
  private static Cage instance;
  
  public static Cage getInstance(){
    return instance;
  }

  @Override
  public void onEnable() {
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CONSOLE_CHAT_LINE));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&dCage &aenabled"));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eCreated by &bQuillmark"));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    // Runs after the banner, so any file problem is reported below it.
    FileManager.load();
  }

  @Override
  public void onDisable() {
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CONSOLE_CHAT_LINE));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&dCage &cdisabled"));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eCreated by &bQuillmark"));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CHAT_VERSION));
    CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CONSOLE_CHAT_LINE));
    
    // Passing false keeps each player's stored game mode and location on file, so CageUtil.onJoin
    // still sees them as saved and cages them again.
    for(Player p : Bukkit.getOnlinePlayers()){
      CageUtil.uncagePlayer(p, false);
    }
  }
  
  //Version
  private static final int VERSION = getVersion();
  
  /**
   * Compares against the detected minor version: on a 1.16 server, versionAtLeast(13) is true and
   * versionAtLeast(17) is false. If detection returned -1, any non-negative argument gives false.
   */
  public static boolean versionAtLeast(int version){
    if(version <= VERSION){
      return true;
    }
    return false;
  }
  
  private static int getVersion(){
    String version = Bukkit.getVersion();
    if(version.contains("1.8")){
      return 8;
    }else if(version.contains("1.9")){
      return 9;
    }else if(version.contains("1.10")){
      return 10;
    }else if(version.contains("1.11")){
      return 11;
    }else if(version.contains("1.12")){
      return 12;
    }else if(version.contains("1.13")){
      return 13;
    }else if(version.contains("1.14")){
      return 14;
    }else if(version.contains("1.15")){
      return 15;
    }else if(version.contains("1.16")){
      return 16;
    }else if(version.contains("1.17")){
      return 17;
    }else if(version.contains("1.18")){
      return 18;
    }else if(version.contains("1.19")){
      return 19;
    }else if(version.contains("1.20")){
      return 20;
    }else{
      // No listed version matched the server string.
      return -1;
    }
  }
}

/*
 * Sets up the plugin's data folder and its two YAML files, Settings.yml and Data.yml, and reads
 * and writes them for the rest of the plugin. The static block runs when the class is first
 * initialized, after the fields above it. It binds the cage and uncage commands, plain and
 * namespaced, to command and tab-complete handlers and registers the cage listener, so
 * Cage.getInstance() must already return the running plugin. load creates the folder if it is
 * missing and passes each file to loadFile, which copies the bundled resource of the same name
 * when the file does not exist. The getters reread the file on every call, and saveFile writes a
 * configuration and returns a fresh reread, so no configuration is kept in memory.
 */
package com.mellania.cage.data;

import com.mellania.cage.Cage;
import com.mellania.cage.events.CageUtil;
import com.mellania.cage.events.CommandSend;
import com.mellania.cage.events.TabCompletionListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;

/**
 * This class manages files.
 */
public final class FileManager 
{
	// Plugin instance
	private static final Cage PLUGIN = Cage.getInstance();
	// Plugin console instance
	private static final ConsoleCommandSender CONSOLE = Cage.CONSOLE;
	
	//-------------------- Files --------------------//
	
	// The plugin's folder
	public static final File FOLDER = PLUGIN.getDataFolder();
	
	// -- Settings.yml -- \\
	// The plugin Settings.yml
	public static final File SETTINGS = new File(FOLDER, "Settings.yml");
	
	// -- Data.yml -- \\
	// The plugin Data.yml
	public static final File DATA = new File(FOLDER, "Data.yml");
	
	/**
	 * Bukkit's getCommand returns null for a name the plugin does not declare, so each name in
	 * these arrays must be declared by the plugin or these calls throw.
	 */
	static
	{
		// Plugin manager used to register listeners
		PluginManager pm = PLUGIN.getServer().getPluginManager();
		
		// Register commands
		for (String s : new String[] { "cage", "cage:cage" })
		{
			// Register executer
			PLUGIN.getCommand(s).setExecutor(new CommandSend());
			// Register tab complete
			PLUGIN.getCommand(s).setTabCompleter(new TabCompletionListener());
		}
		
		for (String s : new String[] { "uncage", "cage:uncage" })
		{
			// Register executer
			PLUGIN.getCommand(s).setExecutor(new CommandSend());
			// Register tab complete
			PLUGIN.getCommand(s).setTabCompleter(new TabCompletionListener());
		}
		
		// Creating this instance initializes CageUtil, whose static block starts the repeating
		// task that holds caged players in place.
		pm.registerEvents(new CageUtil(), PLUGIN);
	}

	//-------------------------------------------------------------------------------------------------//

	/**
	 * Loads files.
	 */
	public static void load()
	{
		CONSOLE.sendMessage(GlobalStrings.CONSOLE_CHAT_LINE);
		
		// A failed mkdirs is turned into an IOException, so the catch reports the failure instead
		// of the success line.
		if (!FOLDER.exists())
		{
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAttempting to generate plugin folder..."));
			
			try
			{
				if (!PLUGIN.getDataFolder().mkdirs()) throw new IOException("mkdirs failed");
				CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aThe plugin folder was successfully created!"));
			}
			catch (Exception e)
			{
				CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThe plugin folder could not be created!"));
			}
		}
		
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&bLoading files..."));
		
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
		
		// Load files
		loadFile(SETTINGS);
		// The returned configurations are not kept; other code reads fresh copies through
		// getSettings and getData.
		loadFile(DATA);
		
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CHAT_VERSION));
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', GlobalStrings.CONSOLE_CHAT_LINE));
	}
	
	//-------------------------------------------------------------------------------------------------//
	
	// -- Loader methods -- \\
	
	/**
	 * Loads a file, copying the bundled default if it does not exist yet.
	 * @param file the file to load
	 * @return the loaded configuration, or null if loading failed
	 */
	private static FileConfiguration loadFile(File file) {

		String filename = file.getName();
		CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eAttempting to load "+ filename +"..."));
		
		try
		{
			// Only a missing file gets the bundled default, so edits to an existing file survive
			// restarts; the resource is looked up by the file's bare name, such as Data.yml.
			if (!file.exists())
			{
				FileUtils.copyInputStreamToFile(PLUGIN.getResource(filename), file);
				CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a"+ filename +" created!"));
			}
			
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a"+ filename +" loaded!"));
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
			
			return YamlConfiguration.loadConfiguration(file);
		}
		catch (Exception e)
		{
			// printStackTraces rereads Settings.yml, and if that file lacks the
			// Debugger.PrintStackTraces key getBoolean yields false, so only the console line
			// appears.
			if (printStackTraces()) e.printStackTrace();			
			
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c"+ filename +" could not be loaded!"));
			CONSOLE.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
			
			return null;
		}
	}
	
	// -- Saving methods -- \\
	
	/**
	 * Saves a configuration to a file.
	 * @return the reloaded configuration, or null if saving failed
	 */
	public static FileConfiguration saveFile(File file, FileConfiguration config)
	{
		try
		{
			config.save(file);
			// Rereading after the save returns what was actually written to disk, not the caller's
			// object.
			return YamlConfiguration.loadConfiguration(file);
		}
		catch (Exception e)
		{
			if (printStackTraces()) e.printStackTrace();
			// The callers in CageUtil ignore this result, so a failed save there shows only as a
			// stack trace when the debug flag is on.
			return null;
		}
	}
	
	// -- Removing methods -- \\
	
	/**
	 * Removes a file.
	 */
	public static void removeFile(File file)
	{
		// deleteIfExists returns without error when the file is absent; other I/O errors are
		// printed only when the debug flag is on.
		try { Files.deleteIfExists(Paths.get(file.getAbsolutePath())); }
		catch (Exception e) { if (printStackTraces()) e.printStackTrace(); }
	}
	
	//-------------------------------------------------------------------------------------------------//
	
	// -- Getter methods -- \\
	
	public static boolean printStackTraces() { return getSettings().getBoolean("Debugger.PrintStackTraces"); }
	
	/**
	 * Each call parses the file anew, so edits on disk take effect without a reload; changes to a
	 * returned object are lost unless passed to saveFile.
	 */
	public static FileConfiguration getSettings() { return YamlConfiguration.loadConfiguration(SETTINGS); }
	public static FileConfiguration getData() { return YamlConfiguration.loadConfiguration(DATA); }
}

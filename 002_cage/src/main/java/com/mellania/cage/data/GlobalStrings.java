/*
 * Holds the plugin's fixed strings and builds chat messages from Settings.yml when they are
 * requested. The constants are computed when the class is initialized, so VERSION needs the plugin
 * instance to exist by then. The message getters go through FileManager, rereading the settings on
 * each call, and substitute the given player or permission into the configured text.
 */
package com.mellania.cage.data;

import com.mellania.cage.Cage;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * This class manages most global plugin strings.
 */
public final class GlobalStrings
{
	// Plugin instance
	private static final Cage PLUGIN = Cage.getInstance();
	
	//-------------------------------------------------------------------------------------------------//

	// -- Plugin info -- \\
	
	// Plugin version
	public static final String VERSION = PLUGIN.getDescription().getVersion();
	// Plugin author(s)
	public static final String AUTHOR = "ExampleAuthor";
	// Plugin name
	public static final String PLUGIN_NAME = "Cage";
	
	// -- Permissions -- \\
	
	// A prefix added too all permissions
	public static final String PERMISSION_PREFIX = "cage.";

	//-------------------------------------------------------------------------------------------------//
	
	// Default prefix
	private static final String DEFAULT_PREFIX = "&7[&d&lCage&7]&r";
	// The plugin's prefix
	public static final String getPrefix() {
		FileConfiguration config = FileManager.getSettings();
		// A configured prefix gets a trailing space, so "[X]" becomes "[X] ", while the default is
		// returned as it is, without one.
		return config == null || config.getString("General.Prefix") == null ? DEFAULT_PREFIX : (config.getString("General.Prefix") + " ");
	}
	
	// Player only
	public static final String getPlayerOnly() { return FileManager.getSettings().getString("Messages.PlayerOnly", ""); }
	// Player offline
	public static final String getPlayerOffline(String player) { return FileManager.getSettings().getString("Messages.PlayerOffline", "").replaceAll("%player%", player); }
    // No permission
	public static final String getNoPermission(String permission) { return FileManager.getSettings().getString("Messages.NoPermission", "").replaceAll("%perm%", permission); }
	
	
    /**
	 * Just chat lines xd.
	 */
	public static final String CHAT_VERSION = "&8Cage Version " + VERSION;
	/**
	 * The &m code draws the spaces as a strikethrough, giving a solid rule in chat; the console
	 * line below uses literal dashes instead.
	 */
	public static final String CHAT_LINE = ChatColor.translateAlternateColorCodes('&', "&7&m                                             ");
	public static final String CONSOLE_CHAT_LINE = ChatColor.translateAlternateColorCodes('&', "&7---------------------------------------------");
	
}

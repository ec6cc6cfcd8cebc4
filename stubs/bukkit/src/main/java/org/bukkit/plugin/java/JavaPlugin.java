// Stand-in for Bukkit's JavaPlugin: a plugin loaded from the plugin.yml its class loader holds.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;

    public void onEnable() {}
    public void onDisable() {}

    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return Bukkit.getServer(); }
    public Command getCommand(String name) { return getServer().getCommand(name); }
    public InputStream getResource(String filename) { return loader.getResourceAsStream(filename); }

    /** The plugin whose class loader loaded the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> type) {
        return Bukkit.getServer().getPluginManager().getPlugins().stream()
                .filter(p -> p.loader == type.getClassLoader()).findFirst().orElseThrow();
    }

    /** Builds the main class that plugin.yml names, with its data folder plugins/NAME. */
    public static JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, description.getName());
        plugin.loader = loader;
        return plugin;
    }
}

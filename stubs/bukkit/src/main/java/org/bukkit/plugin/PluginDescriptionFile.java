// Stand-in for Bukkit's PluginDescriptionFile: what a plugin's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final Set<String> commands;

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> yml = new Yaml().load(pluginYml);
        name = (String) yml.get("name");
        // A missing version becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        version = String.valueOf(yml.get("version"));
        main = (String) yml.get("main");
        commands = yml.get("commands") instanceof Map<?, ?> m ? (Set<String>) m.keySet() : Set.of();
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Set<String> getCommands() { return commands; }
}

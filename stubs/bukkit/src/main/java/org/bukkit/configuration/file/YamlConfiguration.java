// Stand-in for Bukkit's YamlConfiguration, on snakeyaml. Sections are YAML maps; a Location is a map
// marked "==: org.bukkit.Location".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String LOCATION = "org.bukkit.Location";

    /** A missing or unreadable file gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> root) read(config, root);
            } catch (Exception e) {
                System.out.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            Object value = e.getValue();
            // Only Location maps are read back as objects; Bukkit rebuilds any registered
            // serializable type named under ==.
            if (value instanceof Map<?, ?> m && LOCATION.equals(m.get("=="))) {
                value = new Location(Bukkit.getServer().getWorld((String) m.get("world")), number(m, "x"), number(m, "y"), number(m, "z"),
                        (float) number(m, "yaw"), (float) number(m, "pitch"));
            } else if (value instanceof Map<?, ?> m) {
                ConfigurationSection child = new ConfigurationSection();
                read(child, m);
                value = child;
            }
            section.set(String.valueOf(e.getKey()), value);
        }
    }

    private static double number(Map<?, ?> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Writes straight to the path, so a missing parent folder makes this throw, where Bukkit's
        // save creates the parent folders first.
        Files.writeString(file.toPath(), new Yaml(options).dump(write(this)));
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ConfigurationSection child) {
                value = write(child);
            } else if (value instanceof Location l) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("==", LOCATION);
                m.put("world", l.getWorld().getName());
                m.put("x", l.getX());
                m.put("y", l.getY());
                m.put("z", l.getZ());
                m.put("yaw", l.getYaw());
                m.put("pitch", l.getPitch());
                value = m;
            }
            out.put(key, value);
        }
        return out;
    }
}

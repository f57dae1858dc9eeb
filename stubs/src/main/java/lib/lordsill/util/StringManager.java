// Replacement for LordLib's StringManager (lib.lordsill.util), which no registry serves: texts from
// a YAML file in the plug-in's data folder.
package lib.lordsill.util;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class StringManager {
    private final JavaPlugin plugin;
    private FileConfiguration strings = new YamlConfiguration();

    public StringManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Reads <data folder>/<folder>/<name>.yml. */
    public void changeFile(String folder, String name) {
        strings = YamlConfiguration.loadConfiguration(new File(new File(plugin.getDataFolder(), folder), name + ".yml"));
    }

    /** The text of a key with its colour codes translated; the key itself where the file lacks it. */
    public String readColor(String key, char colorChar) {
        return ChatColor.translateAlternateColorCodes(colorChar, strings.getString(key, key));
    }

    public List<String> readList(String key) {
        return strings.getStringList(key);
    }
}

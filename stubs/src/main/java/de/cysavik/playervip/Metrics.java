// Stand-in for the plug-in statistics client: the statistics server is not rebuilt, so start()
// only says that nothing is sent.
package de.cysavik.playervip;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {
    private final Plugin plugin;

    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public boolean start() {
        Bukkit.getLogger().info("[" + plugin.getName() + "] Metrics: no statistics server here, nothing is sent");
        return true;
    }
}

// Stand-in for the update checker that part 002 names PluginUpdater: the update server is not
// rebuilt; it is the Updater stand-in under the constructor that 002 calls.
package de.cysavik.playervip;

import java.io.File;

import org.bukkit.plugin.Plugin;

public class PluginUpdater extends Updater {
    public PluginUpdater(Plugin plugin, int projectId, File file, UpdateType type, boolean announce) {
        super(plugin, String.valueOf(projectId), file, type, announce);
    }
}

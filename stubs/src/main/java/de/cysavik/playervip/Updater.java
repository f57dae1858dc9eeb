// Stand-in for the update checker: the update server is not rebuilt, so no check reaches it and the
// result never says that an update is available.
package de.cysavik.playervip;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Updater {
    public enum UpdateType {
        NO_DOWNLOAD
    }

    public enum UpdateResult {
        UPDATE_AVAILABLE, NO_SERVER
    }

    public Updater(Plugin plugin, String slug, File file, UpdateType type, boolean announce) {
        Bukkit.getLogger().info("[" + plugin.getName() + "] Updater: no update server here, " + slug + " was not checked");
    }

    public UpdateResult getResult() {
        return UpdateResult.NO_SERVER;
    }
}

// Replacement for LordLib's ErrorLogger (lib.lordsill.util), which no registry serves: it keeps the
// last activities and writes them into the plug-in's data folder. The error-report server is not
// rebuilt, so uploadErrorReport only says that nothing is sent.
package lib.lordsill.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ErrorLogger {
    private final JavaPlugin plugin;
    private final Deque<String> activities = new ArrayDeque<>();
    private int amount = 10;

    public ErrorLogger(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void setSavedLastActivityAmount(int amount) {
        this.amount = amount;
    }

    public synchronized void addActivity(String activity) {
        activities.addLast(activity);
        while (activities.size() > amount) {
            activities.removeFirst();
        }
    }

    /** Writes the kept activities to errorlog.txt in the data folder. */
    public synchronized void writeToFile() {
        try {
            plugin.getDataFolder().mkdirs();
            Files.write(new File(plugin.getDataFolder(), "errorlog.txt").toPath(), activities);
        } catch (IOException e) {
            Bukkit.getLogger().warning("[LordLib] Could not write errorlog.txt: " + e);
        }
    }

    public void uploadErrorReport() {
        Bukkit.getLogger().info("[LordLib] No error-report server here: the report stays in errorlog.txt");
    }
}

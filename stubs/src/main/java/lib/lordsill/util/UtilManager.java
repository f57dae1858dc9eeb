// Replacement for LordLib's UtilManager (lib.lordsill.util), which no registry serves: resources of
// a plug-in's jar, the build properties that the plug-in's build writes into its jar
// (/maven.properties), colour names and stack traces.
package lib.lordsill.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class UtilManager {
    public enum MAVENSECTION {
        VERSION("version"), BUILD_NUMBER("build.number"), BUILD_TIME("build.time"), BUKKIT_URL("bukkit.url"), BUKKIT_ID("bukkit.id");

        private final String key;

        MAVENSECTION(String key) {
            this.key = key;
        }
    }

    public static void extractFile(JavaPlugin plugin, String resourceFolder, String name, boolean force) throws IOException {
        extractFile(plugin, resourceFolder, name, "", force);
    }

    /** Copies the resource <resourceFolder><name> into <data folder>/<targetFolder><name>, unless it is there and force is false. */
    public static void extractFile(JavaPlugin plugin, String resourceFolder, String name, String targetFolder, boolean force) throws IOException {
        File target = new File(new File(plugin.getDataFolder(), targetFolder), name);
        if (target.exists() && !force) {
            return;
        }
        try (InputStream in = plugin.getClass().getResourceAsStream(resourceFolder + name)) {
            if (in == null) {
                throw new IOException("No resource " + resourceFolder + name + " in " + plugin.getName());
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), in.readAllBytes());
        }
    }

    public static String getMavenProperty(JavaPlugin plugin, MAVENSECTION section) {
        Properties properties = new Properties();
        try (InputStream in = plugin.getClass().getResourceAsStream("/maven.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(section.key);
    }

    /** Replaces colour names written as {RED} with their colour codes. */
    public static String convertColornameToChatColor(String text) {
        for (ChatColor color : ChatColor.values()) {
            text = text.replace("{" + color.name() + "}", color.toString());
        }
        return text;
    }

    public static String printStackTraceToString(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}

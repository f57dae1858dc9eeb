// Stand-in for the Minecraft server's API (org.bukkit): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();
}

// Stand-in for the Minecraft server's API (org.bukkit): the plug-ins and their event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    boolean isPluginEnabled(String name);

    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);
}

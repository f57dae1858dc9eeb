// Stand-in for the Minecraft server's API (org.bukkit): marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}

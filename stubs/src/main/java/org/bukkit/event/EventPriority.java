// Stand-in for the Minecraft server's API (org.bukkit): the order in which event handlers run.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}

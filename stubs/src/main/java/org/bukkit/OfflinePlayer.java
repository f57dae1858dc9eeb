// Stand-in for the Minecraft server's API (org.bukkit): a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();

    UUID getUniqueId();

    boolean hasPlayedBefore();
}

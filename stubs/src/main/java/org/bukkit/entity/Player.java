// Stand-in for the Minecraft server's API (org.bukkit): a player who is on the server.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer {
    void giveExp(int amount);

    void giveExpLevels(int amount);

    PlayerInventory getInventory();
}

// Stand-in for the Minecraft server's API (org.bukkit): the server as the plug-ins see it.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only these members, while Bukkit's real Server interface has many more, such as
 * getWorlds and getVersion.
 */
public interface Server {
    Logger getLogger();

    ConsoleCommandSender getConsoleSender();

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    PluginCommand getPluginCommand(String name);

    OfflinePlayer getOfflinePlayer(String name);

    Player[] getOnlinePlayers();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    PluginManager getPluginManager();
}

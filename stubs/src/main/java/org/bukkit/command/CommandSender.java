// Stand-in for the Minecraft server's API (org.bukkit): whoever types a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String node);
}

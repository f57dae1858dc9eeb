// Stand-in for the Minecraft server's API (org.bukkit): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}

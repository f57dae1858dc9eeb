// Stand-in for the Minecraft server's API (org.bukkit): the task scheduler, counted in ticks (20 a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    boolean isQueued(int taskId);

    void cancelTask(int taskId);
}

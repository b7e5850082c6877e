// Stand-in for the Bukkit API: the stand-in server implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /**
     * Bukkit returns a BukkitTask.
     */
    void runTask(Plugin plugin, Runnable task);

    void runTaskAsynchronously(Plugin plugin, Runnable task);

    void runTaskTimer(Plugin plugin, BukkitRunnable task, long delay, long period);
}

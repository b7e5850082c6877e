// Stand-in for the Bukkit API: a task the scheduler repeats until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private Runnable onCancel;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    // Set by the scheduler that runs it.
    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public void cancel() {
        if (onCancel != null) {
            onCancel.run();
        }
    }
}

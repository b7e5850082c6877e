// Stand-in for the Bukkit API: the static calls hand on to the running stand-in server.
package org.bukkit;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.garlabex.standin.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return StandInServer.current();
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.current();
    }

    /**
     * World names are matched case-sensitively here, unlike Bukkit, which ignores case.
     */
    public static World getWorld(String name) {
        return StandInServer.current().getWorld(name);
    }

    public static List<World> getWorlds() {
        return StandInServer.current().getWorlds();
    }

    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }
}

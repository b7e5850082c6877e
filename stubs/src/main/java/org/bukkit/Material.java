// Stand-in for the Bukkit API: the materials the plug-in names.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BLUE_STAINED_GLASS_PANE, COMPASS, EMERALD, ENDER_PEARL, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, TNT
}

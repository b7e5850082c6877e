// Stand-in for the Bukkit API: the sounds the plug-in names.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}

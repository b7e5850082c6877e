// Stand-in for the Bukkit API: a plug-in the server knows.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}

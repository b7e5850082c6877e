// Stand-in for the Bukkit API.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();
}

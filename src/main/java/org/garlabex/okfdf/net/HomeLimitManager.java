/*
 * Works out how many homes a player may have and how much of that allowance is used, reading every
 * setting from the plugin config under "home-limits" on each call. A negative limit means
 * unlimited. Usage is either the number of homes or, by default, the number of distinct chunks,
 * per world, that hold the player's homes. canCreateHome checks the usage a new home at a given
 * location would produce against the limit.
 */
package org.garlabex.okfdf.net;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class HomeLimitManager {

    private static final String CONFIG_PATH = "home-limits";
    private static final String MODE_CHUNKS = "chunks";
    private static final String MODE_HOMES = "homes";

    private final GARLABEX plugin;
    private final HomeManager homeManager;

    public HomeLimitManager(GARLABEX plugin, HomeManager homeManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
    }

    /**
     * Uses <= on the usage after creation. In chunk mode a new home in an already used chunk
     * doesn't raise usage, so with limit 3 and homes in 3 chunks one more fits in any of those
     * chunks.
     */
    public boolean canCreateHome(Player player, Location location) {
        int limit = getLimit(player);
        return isUnlimited(limit) || getUsageAfterCreate(player, location) <= limit;
    }

    /**
     * Returns -1 (unlimited) when limits are disabled, when the player has the bypass permission,
     * or when any tier the player holds has a negative limit. Otherwise it returns the highest of
     * default-limit and the limits of the held tiers.
     */
    public int getLimit(Player player) {
        if (!plugin.getConfig().getBoolean(CONFIG_PATH + ".enabled", true)) {
            return -1;
        }

        String bypassPermission = plugin.getConfig().getString(CONFIG_PATH + ".bypass-permission", "garlabex.limit.bypass");
        if (bypassPermission != null && !bypassPermission.isBlank() && player.hasPermission(bypassPermission)) {
            return -1;
        }

        int selectedLimit = plugin.getConfig().getInt(CONFIG_PATH + ".default-limit", 3);
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(CONFIG_PATH + ".permission-limits");
        if (section == null) {
            return selectedLimit;
        }

        for (String key : section.getKeys(false)) {
            String path = CONFIG_PATH + ".permission-limits." + key;
            // A tier with no explicit permission uses "garlabex.limit." plus its key in lower
            // case. A tier with no limit falls back to the current selectedLimit, which leaves the
            // result unchanged.
            String permission = plugin.getConfig().getString(path + ".permission", "garlabex.limit." + key.toLowerCase(Locale.ROOT));
            int configuredLimit = plugin.getConfig().getInt(path + ".limit", selectedLimit);

            if (permission == null || permission.isBlank() || !player.hasPermission(permission)) {
                continue;
            }
            if (isUnlimited(configuredLimit)) {
                return -1;
            }
            // Only ever raises the value, so a default of 3 with held tiers of 2 and 5 gives 5.
            if (selectedLimit < configuredLimit) {
                selectedLimit = configuredLimit;
            }
        }

        return selectedLimit;
    }

    public int getCurrentUsage(Player player) {
        if (isHomeMode()) {
            return homeManager.getHomeCount(player.getUniqueId());
        }
        // A null location means only the chunks of existing homes are counted.
        return countUsedChunks(player, null);
    }

    /**
     * Home mode adds one home. Chunk mode adds the chunk of the location, which may already be
     * counted.
     */
    public int getUsageAfterCreate(Player player, Location location) {
        if (isHomeMode()) {
            return homeManager.getHomeCount(player.getUniqueId()) + 1;
        }
        return countUsedChunks(player, location);
    }

    public boolean isHomeMode() {
        // Any value other than "homes" (case ignored), including a missing setting, means chunk
        // mode.
        String mode = plugin.getConfig().getString(CONFIG_PATH + ".count-mode", MODE_CHUNKS);
        return MODE_HOMES.equalsIgnoreCase(mode);
    }

    public boolean isChunkMode() {
        return !isHomeMode();
    }

    public boolean isUnlimited(int limit) {
        return limit < 0;
    }

    public String getUnitName(int amount) {
        if (isHomeMode()) {
            return amount == 1 ? "home" : "homes";
        }
        return amount == 1 ? "chunk" : "chunks";
    }

    public String formatLimit(int limit) {
        return isUnlimited(limit) ? "ilimitado" : String.valueOf(limit);
    }

    private int countUsedChunks(Player player, Location extraLocation) {
        Set<String> chunks = new HashSet<>();

        for (Home home : homeManager.getPlayerHomes(player.getUniqueId())) {
            chunks.add(chunkKey(home.getWorldName(), home.getX(), home.getZ()));
        }

        // A location without a world adds nothing.
        if (extraLocation != null && extraLocation.getWorld() != null) {
            chunks.add(chunkKey(extraLocation.getWorld().getName(), extraLocation.getX(), extraLocation.getZ()));
        }

        return chunks.size();
    }

    /**
     * The key includes the world name, so the same chunk coordinates in two worlds count as two
     * chunks.
     */
    private String chunkKey(String worldName, double x, double z) {
        return worldName + ":" + chunkCoordinate(x) + ":" + chunkCoordinate(z);
    }

    private int chunkCoordinate(double coordinate) {
        // Floors first, then the arithmetic shift divides by 16 rounding down, so negative values
        // land in the right chunk: x = -1.5 gives -2 and chunk -1, and x = 17.9 gives 17 and chunk
        // 1.
        return (int) Math.floor(coordinate) >> 4;
    }
}

/*
 * Keeps each player's personal homes in memory, keyed first by player UUID and then by the home
 * name in lower case, and mirrors them to homes.yml in the plugin's data folder. The constructor
 * starts with an empty map, so lookups only see saved homes once loadHomes has run, which replaces
 * memory with the file's contents. Each successful createHome or deleteHome calls saveHomes, which
 * rewrites the whole file. Lookups ignore the case of a name, while each Home keeps the spelling
 * it was created with for display and sorting.
 */
package org.garlabex.okfdf.net;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Homes pessoais de cada jogador, salvas em homes.yml
 */
public class HomeManager {

    private final GARLABEX plugin;
    /**
     * The inner key is the name lowered with Locale.ROOT, so "Casa" and "casa" are one home,
     * stored under "casa" with "Casa" kept inside the Home.
     */
    private final Map<UUID, Map<String, Home>> homes;
    private final File homesFile;

    public HomeManager(GARLABEX plugin) {
        this.plugin = plugin;
        this.homes = new HashMap<>();
        this.homesFile = new File(plugin.getDataFolder(), "homes.yml");
    }

    /**
     * Gives false and leaves the existing home untouched when a home of that name exists in any
     * case. The player only supplies the UUID, and the position comes from the separate location
     * argument.
     */
    public boolean createHome(String name, Player player, Location location) {
        if (hasHome(player.getUniqueId(), name)) {
            return false;
        }

        homes.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>()).put(normalize(name), new Home(name, location));
        saveHomes();
        return true;
    }

    public boolean deleteHome(UUID playerId, String name) {
        Map<String, Home> playerHomes = homes.get(playerId);
        // A player with no map and a name that is not present both give false, and then nothing is
        // written.
        if (playerHomes == null || playerHomes.remove(normalize(name)) == null) {
            return false;
        }

        saveHomes();
        return true;
    }

    public Home getHome(UUID playerId, String name) {
        // A player with no homes gets an empty map here, so the result is null rather than an
        // exception.
        return homes.getOrDefault(playerId, Map.of()).get(normalize(name));
    }

    public boolean hasHome(UUID playerId, String name) {
        return getHome(playerId, name) != null;
    }

    public List<Home> getPlayerHomes(UUID playerId) {
        // Sorts by the lowercased name, so "beta", "Alpha" and "casa" come back as Alpha, beta,
        // casa. Each call builds a new list.
        return homes.getOrDefault(playerId, Map.of()).values().stream()
                .sorted(Comparator.comparing(home -> home.getName().toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList());
    }

    public List<String> getHomeNames(UUID playerId) {
        return getPlayerHomes(playerId).stream()
                .map(Home::getName)
                .collect(Collectors.toList());
    }

    public int getHomeCount(UUID playerId) {
        return homes.getOrDefault(playerId, Map.of()).size();
    }

    public void loadHomes() {
        // With no file, nothing is cleared and homes already in memory stay. With a file, memory
        // is emptied first and refilled from it.
        if (!homesFile.exists()) {
            return;
        }

        homes.clear();
        FileConfiguration homesConfig = YamlConfiguration.loadConfiguration(homesFile);
        ConfigurationSection playersSection = homesConfig.getConfigurationSection("homes");
        if (playersSection == null) {
            return;
        }

        int count = 0;
        for (String playerKey : playersSection.getKeys(false)) {
            ConfigurationSection playerSection = playersSection.getConfigurationSection(playerKey);
            if (playerSection == null) {
                continue;
            }

            for (String key : playerSection.getKeys(false)) {
                try {
                    // Parsed inside the try, so a player key that is not a UUID logs one warning
                    // for each home under it and loads none of them.
                    UUID playerId = UUID.fromString(playerKey);
                    ConfigurationSection section = playerSection.getConfigurationSection(key);
                    // A missing name field falls back to the YAML key, which saveHomes writes as
                    // the lowercased name.
                    String name = section.getString("name", key);
                    String worldName = section.getString("world");

                    // A home with no world, or with a name that PublicHomeManager.isValidName
                    // rejects, is skipped with a warning and not counted.
                    if (worldName == null || !PublicHomeManager.isValidName(name)) {
                        plugin.getLogger().warning("Home invalida ignorada: " + playerKey + "." + key);
                        continue;
                    }

                    // A missing created value falls back to now, formatted and parsed in the same
                    // ISO form. A malformed value throws, and the catch below skips that home.
                    LocalDateTime createdAt = LocalDateTime.parse(section.getString("created",
                            LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                    // Cast back to float because yaw and pitch are read as doubles.
                    homes.computeIfAbsent(playerId, id -> new HashMap<>()).put(normalize(name), new Home(name, worldName,
                            section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                            (float) section.getDouble("yaw"), (float) section.getDouble("pitch"), createdAt));
                    count++;
                } catch (Exception e) {
                    plugin.getLogger().warning("Erro ao carregar home " + playerKey + "." + key + ": " + e.getMessage());
                }
            }
        }

        plugin.getLogger().info("Carregadas " + count + " homes.");
    }

    /**
     * Builds a new YAML tree from memory on each call, so after a successful write the file holds
     * exactly the homes in memory, and deleted ones drop out of it. A failed write is only logged,
     * and memory is left as it is.
     */
    public void saveHomes() {
        FileConfiguration homesConfig = new YamlConfiguration();

        for (Map.Entry<UUID, Map<String, Home>> entry : homes.entrySet()) {
            for (Home home : entry.getValue().values()) {
                // Lays each home out as homes.<uuid>.<lowercased name>, the shape loadHomes reads
                // back.
                String path = "homes." + entry.getKey() + "." + normalize(home.getName());
                homesConfig.set(path + ".name", home.getName());
                homesConfig.set(path + ".world", home.getWorldName());
                homesConfig.set(path + ".x", home.getX());
                homesConfig.set(path + ".y", home.getY());
                homesConfig.set(path + ".z", home.getZ());
                homesConfig.set(path + ".yaw", home.getYaw());
                homesConfig.set(path + ".pitch", home.getPitch());
                homesConfig.set(path + ".created", home.getCreatedAt().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            }
        }

        try {
            homesConfig.save(homesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Erro ao salvar homes: " + e.getMessage());
        }
    }

    private String normalize(String name) {
        // Locale.ROOT keeps the key independent of the server's locale, so, for example, a Turkish
        // default locale does not change how "I" is lowered.
        return name.toLowerCase(Locale.ROOT);
    }
}

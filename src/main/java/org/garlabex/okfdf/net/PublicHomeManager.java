/*
 * Keeps public homes in a map keyed by lower-cased name, so lookups and duplicate checks ignore
 * case, and stores them in public-homes.yml in the plugin data folder. The constructor only opens
 * the YAML file. The map stays empty until loadHomes reads the "homes" section, skipping and
 * logging bad entries. createHome and deleteHome change the map and then call saveHomes, which
 * rewrites the whole section from the map in name order.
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

public class PublicHomeManager {

    private final GARLABEX plugin;
    private final Map<String, PublicHome> publicHomes;
    private final File publicHomesFile;
    private FileConfiguration publicHomesConfig;

    public PublicHomeManager(GARLABEX plugin) {
        this.plugin = plugin;
        this.publicHomes = new HashMap<>();
        this.publicHomesFile = new File(plugin.getDataFolder(), "public-homes.yml");
        // The configuration is kept so that saveHomes can write back to it even if loadHomes never
        // ran.
        this.publicHomesConfig = YamlConfiguration.loadConfiguration(publicHomesFile);
    }

    public boolean createHome(String name, Player creator, Location location) {
        // The check ignores case, so "Spawn" is refused when "spawn" already exists. The name's
        // own case is kept for display.
        if (hasHome(name)) {
            return false;
        }

        PublicHome.PlayerSnapshot snapshot = new PublicHome.PlayerSnapshot(creator.getUniqueId(), creator.getName());
        publicHomes.put(normalize(name), new PublicHome(name, snapshot, location));
        saveHomes();
        return true;
    }

    public boolean deleteHome(String name) {
        if (publicHomes.remove(normalize(name)) == null) {
            return false;
        }

        saveHomes();
        return true;
    }

    public PublicHome getHome(String name) {
        return publicHomes.get(normalize(name));
    }

    public boolean hasHome(String name) {
        return getHome(name) != null;
    }

    public List<PublicHome> getPublicHomes() {
        // Sorts a fresh list by lower-cased name. The map itself has no order.
        return publicHomes.values().stream()
                .sorted(Comparator.comparing(home -> home.getName().toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList());
    }

    public List<String> getHomeNames() {
        return getPublicHomes().stream()
                .map(PublicHome::getName)
                .collect(Collectors.toList());
    }

    public int getHomeCount() {
        return publicHomes.size();
    }

    public void loadHomes() {
        // With no file, the current map is left untouched rather than cleared.
        if (!publicHomesFile.exists()) {
            return;
        }

        publicHomes.clear();
        publicHomesConfig = YamlConfiguration.loadConfiguration(publicHomesFile);

        ConfigurationSection homesSection = publicHomesConfig.getConfigurationSection("homes");
        if (homesSection == null) {
            return;
        }

        for (String key : homesSection.getKeys(false)) {
            try {
                String path = "homes." + key;
                // The stored name defaults to the section key. An entry is dropped if it has no
                // world or its name fails isValidName.
                String name = publicHomesConfig.getString(path + ".name", key);
                String worldName = publicHomesConfig.getString(path + ".world");

                if (name == null || worldName == null || !isValidName(name)) {
                    plugin.getLogger().warning("Home publica invalida ignorada: " + key);
                    continue;
                }

                // A missing, blank or malformed UUID becomes null instead of skipping the home.
                UUID creatorUUID = parseUUID(publicHomesConfig.getString(path + ".creator-uuid"));
                String creatorName = publicHomesConfig.getString(path + ".creator-name", "desconhecido");
                double x = publicHomesConfig.getDouble(path + ".x");
                double y = publicHomesConfig.getDouble(path + ".y");
                double z = publicHomesConfig.getDouble(path + ".z");
                float yaw = (float) publicHomesConfig.getDouble(path + ".yaw");
                float pitch = (float) publicHomesConfig.getDouble(path + ".pitch");
                // A missing timestamp falls back to the current time. A malformed one makes parse
                // throw, and the catch below skips only that entry.
                String createdAtString = publicHomesConfig.getString(path + ".created", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
                LocalDateTime createdAt = LocalDateTime.parse(createdAtString, DateTimeFormatter.ISO_LOCAL_DATE_TIME);

                // If two entries normalize to the same name, the one put later replaces the
                // earlier one.
                publicHomes.put(normalize(name), new PublicHome(name, creatorUUID, creatorName, worldName, x, y, z, yaw, pitch, createdAt));
            } catch (Exception e) {
                plugin.getLogger().warning("Erro ao carregar home publica " + key + ": " + e.getMessage());
            }
        }

        plugin.getLogger().info("Carregadas " + publicHomes.size() + " homes publicas.");
    }

    public void saveHomes() {
        // Clearing the section first makes deleted homes disappear from the file instead of
        // lingering.
        publicHomesConfig.set("homes", null);

        for (PublicHome home : getPublicHomes()) {
            String path = "homes." + normalize(home.getName());
            publicHomesConfig.set(path + ".name", home.getName());
            // A null creator UUID is written as null, which leaves the key out. On reload it comes
            // back as null.
            publicHomesConfig.set(path + ".creator-uuid", home.getCreatorUUID() == null ? null : home.getCreatorUUID().toString());
            publicHomesConfig.set(path + ".creator-name", home.getCreatorName());
            publicHomesConfig.set(path + ".world", home.getWorldName());
            publicHomesConfig.set(path + ".x", home.getX());
            publicHomesConfig.set(path + ".y", home.getY());
            publicHomesConfig.set(path + ".z", home.getZ());
            publicHomesConfig.set(path + ".yaw", home.getYaw());
            publicHomesConfig.set(path + ".pitch", home.getPitch());
            publicHomesConfig.set(path + ".created", home.getCreatedAt().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        }

        try {
            // The data folder is created on first save. If that fails, nothing is written and the
            // in-memory homes stay as they are.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().severe("Nao foi possivel criar a pasta de dados do GARLABEX.");
                return;
            }
            publicHomesConfig.save(publicHomesFile);
        } catch (IOException e) {
            // Write errors are only logged, so callers such as createHome still return true.
            plugin.getLogger().severe("Erro ao salvar homes publicas: " + e.getMessage());
        }
    }

    public static boolean isValidName(String name) {
        // Allows 1 to 16 letters, digits or underscores. For example, "Spawn_1" passes, while "my
        // home" and any 17-character name fail.
        return name != null && name.length() <= 16 && name.matches("[a-zA-Z0-9_]+");
    }

    private UUID parseUUID(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private String normalize(String name) {
        // Locale.ROOT keeps the key the same whatever the server's default locale is.
        return name.toLowerCase(Locale.ROOT);
    }
}

/*
 * Imports a player's saved homes from the EssentialsX per-player data file into this plugin's home
 * storage, and counts how many homes that file holds. Both public lookups take the same path: find
 * the EssentialsX folder under the server's plugins directory, open userdata/<player UUID>.yml,
 * then read the top-level keys of its 'homes' section. The import checks each entry in turn for a
 * duplicate name, a loaded world and the player's limits, and only then asks the home manager to
 * create it. It returns a colored chat-ready summary rather than throwing.
 */
package org.garlabex.okfdf.net;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.plugin.Plugin;

public class EssentialsXImporter {

    /**
     * Only the logger is used from the main plugin; the two managers are consulted per home during
     * import.
     */
    private final GARLABEX plugin;
    private final HomeManager homeManager;
    private final HomeLimitManager homeLimitManager;

    public EssentialsXImporter(GARLABEX plugin, HomeManager homeManager, HomeLimitManager homeLimitManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.homeLimitManager = homeLimitManager;
    }

    /**
     * Verifica se o EssentialsX está disponível
     */
    public boolean isEssentialsXAvailable() {
        // Looks the plugin up by its registered name "Essentials", so a loaded but disabled plugin
        // still yields false; the import does not call this and reads files directly.
        Plugin essentials = Bukkit.getPluginManager().getPlugin("Essentials");
        return essentials != null && essentials.isEnabled();
    }

    /**
     * Importa homes do EssentialsX para um jogador específico
     */
    public String importPlayerHomes(Player player) {
        // Every exit returns a message string: expected gaps return red or yellow notices, and
        // anything unexpected is caught below and turned into a red error.
        try {
            plugin.getLogger().info("[DEBUG] Iniciando importação para jogador: " + player.getName());
            
            // Encontrar o diretório do EssentialsX
            File essentialsDir = findEssentialsDirectory();
            // The checks run folder, then userdata, then player file, then 'homes' section, and
            // each missing step returns its own message before any file is read further.
            if (essentialsDir == null) {
                plugin.getLogger().warning("[DEBUG] Diretório do EssentialsX não encontrado!");
                return ChatColor.RED + "Diretório do EssentialsX não encontrado!";
            }
            
            plugin.getLogger().info("[DEBUG] Diretório EssentialsX encontrado: " + essentialsDir.getAbsolutePath());

            // No EssentialsX, os dados dos jogadores ficam em uma pasta "userdata"
            File userDataDir = new File(essentialsDir, "userdata");
            if (!userDataDir.exists()) {
                plugin.getLogger()
                        .warning("[DEBUG] Diretório userdata não encontrado: " + userDataDir.getAbsolutePath());
                return ChatColor.RED + "Diretório userdata do EssentialsX não encontrado!";
            }
            
            plugin.getLogger().info("[DEBUG] Diretório userdata encontrado: " + userDataDir.getAbsolutePath());

            // Encontrar o arquivo específico do jogador
            File playerFile = new File(userDataDir, player.getUniqueId() + ".yml");
            plugin.getLogger().info("[DEBUG] Procurando arquivo do jogador: " + playerFile.getAbsolutePath());
            if (!playerFile.exists()) {
                plugin.getLogger()
                        .warning("[DEBUG] Arquivo do jogador não encontrado: " + playerFile.getAbsolutePath());
                return ChatColor.YELLOW + "Nenhum dado encontrado no EssentialsX para sua conta.";
            }

            // Carregar o arquivo YAML do jogador
            plugin.getLogger().info("[DEBUG] Carregando arquivo do jogador: " + playerFile.getAbsolutePath());
            YamlConfiguration config = YamlConfiguration.loadConfiguration(playerFile);

            plugin.getLogger().info("[DEBUG] Arquivo carregado. Verificando seção 'homes'...");
            if (!config.contains("homes")) {
                plugin.getLogger().warning("[DEBUG] Seção 'homes' não encontrada no arquivo do jogador");
                plugin.getLogger().info("[DEBUG] Seções disponíveis: " + config.getKeys(false));
                return ChatColor.YELLOW + "Nenhuma home encontrada no EssentialsX.";
            }

            // getKeys(false) gives only the direct child names, so each key is one home name.
            Set<String> homeNames = config.getConfigurationSection("homes").getKeys(false);
            plugin.getLogger().info("[DEBUG] Homes encontradas: " + homeNames.size() + " - " + homeNames);
            if (homeNames.isEmpty()) {
                plugin.getLogger().warning("[DEBUG] Lista de homes está vazia");
                return ChatColor.YELLOW + "Nenhuma home encontrada no EssentialsX.";
            }

            // importedCount counts created homes, limitSkippedCount counts homes refused by the
            // limit check, and skippedCount counts everything else that was not imported.
            int importedCount = 0;
            int skippedCount = 0;
            int limitSkippedCount = 0;
            for (String homeName : homeNames) {
                // The inner try keeps one malformed entry from aborting the rest; its exception is
                // counted as a skip.
                try {
                    plugin.getLogger().info("[DEBUG] Processando home: " + homeName);
                    // Verificar se o jogador já tem uma home com esse nome
                    if (homeManager.hasHome(player.getUniqueId(), homeName)) {
                        plugin.getLogger().info("[DEBUG] Home " + homeName + " já existe, pulando...");
                        skippedCount++;
                        continue;
                    }

                    String path = "homes." + homeName;
                    // Missing x, y or z read as 0.0 through getDouble's default, while yaw and
                    // pitch are given an explicit 0 and narrowed to float for Location.
                    String worldName = config.getString(path + ".world");
                    double x = config.getDouble(path + ".x");
                    double y = config.getDouble(path + ".y");
                    double z = config.getDouble(path + ".z");
                    float yaw = (float) config.getDouble(path + ".yaw", 0);
                    float pitch = (float) config.getDouble(path + ".pitch", 0);
                    
                    plugin.getLogger().info("[DEBUG] Dados da home " + homeName + ": mundo=" + worldName + 
                        ", x=" + x + ", y=" + y + ", z=" + z);

                    // Verificar se o mundo existe
                    World world = Bukkit.getWorld(worldName);
                    // Homes in worlds that are not currently loaded are skipped rather than
                    // created with a null world.
                    if (world == null) {
                        plugin.getLogger().warning("[DEBUG] Mundo " + worldName + " não encontrado para home " + homeName + " do jogador " + player.getName());
                        plugin.getLogger().info("[DEBUG] Mundos disponíveis: " + Arrays.toString(Bukkit.getWorlds().stream().map(WorldInfo::getName).toArray()));
                        skippedCount++;
                        continue;
                    }
                    
                    plugin.getLogger().info("[DEBUG] Mundo " + worldName + " encontrado para home " + homeName);

                    // Criar a localização
                    Location location = new Location(world, x, y, z, yaw, pitch);

                    // Verificar limites do jogador antes de criar a home
                    if (!homeLimitManager.canCreateHome(player, location)) {
                        plugin.getLogger().info("[DEBUG] Limite de homes/chunks atingido para " + player.getName() + ", pulando home " + homeName);
                        limitSkippedCount++;
                        continue; // pular esta home se atingir o limite ou exceder chunks
                    }

                    // Criar a home
                    plugin.getLogger().info("[DEBUG] Tentando criar home " + homeName + " para jogador " + player.getName());
                    // A false result from createHome counts as an ordinary skip, not as a limit
                    // skip.
                    if (homeManager.createHome(homeName, player, location)) {
                        plugin.getLogger().info("[DEBUG] Home " + homeName + " criada com sucesso!");
                        importedCount++;
                    } else {
                        plugin.getLogger().warning("[DEBUG] Falha ao criar home " + homeName);
                        skippedCount++;
                    }

                } catch (Exception e) {
                    plugin.getLogger().warning(
                            "[DEBUG] Erro ao importar home " + homeName + " do jogador " + player.getName() + ": "
                                    + e.getMessage());
                    e.printStackTrace();
                    skippedCount++;
                }
            }

            plugin.getLogger().info("[DEBUG] Importação concluída. Importadas: " + importedCount + ", Ignoradas: " + skippedCount);
            
            // Montar mensagem resumo
            StringBuilder result = new StringBuilder();
            result.append(ChatColor.GREEN).append("Importação concluída!\n");
            result.append(ChatColor.YELLOW).append("Homes importadas: ").append(importedCount).append("\n");
            if (skippedCount > 0) {
                result.append(ChatColor.YELLOW).append("Homes ignoradas: ").append(skippedCount).append("\n");
                result.append(ChatColor.GRAY).append("(Homes já existentes ou com mundos inválidos)");
            }
            if (limitSkippedCount > 0) {
                // Adds the separator only when the skipped block was written, so the limit line
                // never starts with a blank line.
                if (skippedCount > 0) result.append("\n");
                result.append(ChatColor.YELLOW).append("Homes ignoradas por limite: ").append(limitSkippedCount);
            }
            return result.toString();

        } catch (Exception e) {
            plugin.getLogger().severe("Erro ao importar homes do EssentialsX para " + player.getName() + ": "
                    + e.getMessage());
            return ChatColor.RED + "Erro ao importar homes do EssentialsX!";
        }
    }

    /**
     * Conta quantas homes um jogador tem no EssentialsX
     */
    public int countAvailableHomes(Player player) {
        // Follows the same lookup steps as the import but answers 0 for every missing step or
        // error, so callers cannot tell "no data" from a failure.
        try {
            File essentialsDir = findEssentialsDirectory();
            if (essentialsDir == null)
                return 0;

            File userDataDir = new File(essentialsDir, "userdata");
            if (!userDataDir.exists())
                return 0;

            File playerFile = new File(userDataDir, player.getUniqueId() + ".yml");
            if (!playerFile.exists())
                return 0;

            YamlConfiguration config = YamlConfiguration.loadConfiguration(playerFile);
            if (!config.contains("homes"))
                return 0;

            // Counts every key in 'homes', including names the import would skip as duplicates,
            // missing worlds or over the limit, so this can exceed what an import actually
            // creates.
            return config.getConfigurationSection("homes").getKeys(false).size();

        } catch (Exception e) {
            plugin.getLogger().warning(
                    "Erro ao contar homes do EssentialsX para " + player.getName() + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Encontra o diretório do EssentialsX no servidor
     */
    private File findEssentialsDirectory() {
        // A relative File resolves against the JVM working directory, so this finds the plugins
        // folder only when the server is started from its root.
        File pluginsDir = new File("plugins");
        plugin.getLogger().info("[DEBUG] Procurando diretório EssentialsX em: " + pluginsDir.getAbsolutePath());

        // Listar todos os plugins disponíveis para debug
        if (pluginsDir.exists() && pluginsDir.isDirectory()) {
            File[] plugins = pluginsDir.listFiles();
            if (plugins != null) {
                plugin.getLogger().info("[DEBUG] Plugins encontrados: ");
                for (File pluginDir : plugins) {
                    if (pluginDir.isDirectory()) {
                        plugin.getLogger().info("[DEBUG] - " + pluginDir.getName());
                    }
                }
            }
        }

        // Primeiro, tentar o nome "Essentials"
        File essentialsDir = new File(pluginsDir, "Essentials");
        plugin.getLogger().info("[DEBUG] Verificando: " + essentialsDir.getAbsolutePath());
        if (essentialsDir.exists() && essentialsDir.isDirectory()) {
            plugin.getLogger().info("[DEBUG] Diretório Essentials encontrado!");
            return essentialsDir;
        }

        // Fallback, tentar o nome "EssentialsX"
        File essentialsXDir = new File(pluginsDir, "EssentialsX");
        plugin.getLogger().info("[DEBUG] Verificando: " + essentialsXDir.getAbsolutePath());
        if (essentialsXDir.exists() && essentialsXDir.isDirectory()) {
            plugin.getLogger().info("[DEBUG] Diretório EssentialsX encontrado!");
            return essentialsXDir;
        }

        plugin.getLogger().warning("[DEBUG] Nenhum diretório do EssentialsX encontrado!");
        // Null is the not-found signal that both public methods check before building the userdata
        // path.
        return null;
    }
}

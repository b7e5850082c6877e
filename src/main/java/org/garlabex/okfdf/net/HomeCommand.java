/*
 * Handles the /garlabex command for players and its tab completion by sending the first argument
 * to one private handler per subcommand. Each handler checks its own permission node first and
 * answers in chat. Every path returns true, so the server never prints the command's usage text.
 * Home data goes through homeManager, creation is gated by homeLimitManager and teleporting uses
 * HomeTeleportAnimation. Import works on an async thread and posts each chat message back to the
 * main thread.
 */
package org.garlabex.okfdf.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class HomeCommand implements CommandExecutor, TabCompleter {

    /**
     * Used for the scheduler, the logger, config reload and as the owner passed to the teleport
     * animation.
     */
    private final GARLABEX plugin;
    private final HomeManager homeManager;
    private final HomeGUI homeGUI;
    private final EssentialsXImporter essentialsXImporter;
    private final HomeLimitManager homeLimitManager;

    public HomeCommand(GARLABEX plugin, HomeManager homeManager, HomeGUI homeGUI, EssentialsXImporter essentialsXImporter, HomeLimitManager homeLimitManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.homeGUI = homeGUI;
        this.essentialsXImporter = essentialsXImporter;
        this.homeLimitManager = homeLimitManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks only get an error message; the pattern variable binds the
        // sender as a Player for the rest of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Este comando só pode ser usado por jogadores!");
            return true;
        }

        // Comando sem argumentos - abre a GUI
        if (args.length == 0) {
            // The bare command needs the same garlabex.use node as the gui subcommand, so both
            // ways of opening the menu are gated alike.
            if (!player.hasPermission("garlabex.use")) {
                player.sendMessage(ChatColor.RED + "Você não tem permissão para usar este comando!");
                return true;
            }
            homeGUI.openMainMenu(player);
            return true;
        }

        // Only the subcommand is lowercased, so "TP" works like "tp"; the home name in args[1]
        // keeps its case for the handlers.
        String subCommand = args[0].toLowerCase();

        // Several aliases share one handler, and any unknown word falls through to help instead of
        // an error, so a typo such as "lsit" prints the help list.
        switch (subCommand) {
            case "create":
            case "set":
                return handleCreateCommand(player, args);
            case "delete":
            case "del":
            case "remove":
                return handleDeleteCommand(player, args);
            case "list":
            case "homes":
                return handleListCommand(player);
            case "tp":
            case "teleport":
                return handleTeleportCommand(player, args);
            case "gui":
                return handleGUICommand(player);
            case "import":
                return handleImportCommand(player);
            case "reload":
                return handleReloadCommand(player);
            case "help":
            default:
                return handleHelpCommand(player);
        }
    }

    private boolean handleCreateCommand(Player player, String[] args) {
        if (!player.hasPermission("garlabex.create")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para criar homes!");
            return true;
        }

        // A bare "create" gets a prompt and usage line instead of an error.
        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Digite o nome da home:");
            player.sendMessage(ChatColor.GRAY + "Use: /garlabex create <nome>");
            return true;
        }

        String homeName = args[1];

        // Validar nome da home
        if (homeName.length() > 16) {
            player.sendMessage(ChatColor.RED + "O nome da home deve ter no máximo 16 caracteres!");
            return true;
        }

        // The + needs at least one character, so together with the length check a name is 1 to 16
        // ASCII letters, digits or underscores: "casa_1" passes, while "casa-1" and accented names
        // such as "praça" are rejected.
        if (!homeName.matches("[a-zA-Z0-9_]+")) {
            player.sendMessage(ChatColor.RED + "O nome da home só pode conter letras, números e underscore!");
            return true;
        }

        // The duplicate check runs before the limit check, so a repeated name gets the name error
        // even when the player is already at the limit.
        if (homeManager.hasHome(player.getUniqueId(), homeName)) {
            player.sendMessage(ChatColor.RED + "Você já possui uma home com esse nome!");
            return true;
        }

        // The location is read once and reused for the limit check, the creation and the printed
        // coordinates, so all three refer to the same point even if the player moves.
        Location location = player.getLocation();
        if (!homeLimitManager.canCreateHome(player, location)) {
            sendLimitReachedMessage(player, location);
            return true;
        }

        if (homeManager.createHome(homeName, player, location)) {
            player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + " criada com sucesso!");
            // %.1f rounds to one decimal, e.g. x = 100.25 prints as "100.3"; String.format uses
            // the default locale, so the decimal separator may be a comma.
            player.sendMessage(ChatColor.GRAY + "Localização: " + location.getWorld().getName() + " (" +
                    String.format("%.1f, %.1f, %.1f", location.getX(), location.getY(), location.getZ()) + ")");
        } else {
            player.sendMessage(ChatColor.RED + "Erro ao criar a home!");
        }

        return true;
    }

    /**
     * The figures are fetched when the message is built. usageAfterCreate is what the count would
     * become with this location, e.g. limit 3, current 3, after 4 gives "Uso atual: 3/3. Criar
     * aqui ficaria: 4/3."; the unit word comes from getUnitName for the limit value.
     */
    private void sendLimitReachedMessage(Player player, Location location) {
        int limit = homeLimitManager.getLimit(player);
        int currentUsage = homeLimitManager.getCurrentUsage(player);
        int usageAfterCreate = homeLimitManager.getUsageAfterCreate(player, location);
        String unit = homeLimitManager.getUnitName(limit);

        player.sendMessage(ChatColor.RED + "Voce atingiu o limite de " + limit + " " + unit + " para seu cargo.");
        player.sendMessage(ChatColor.GRAY + "Uso atual: " + currentUsage + "/" + limit + ". Criar aqui ficaria: " + usageAfterCreate + "/" + limit + ".");
        player.sendMessage(ChatColor.GRAY + "Para aumentar, conceda um cargo/permissao maior pelo LuckPerms.");
    }

    private boolean handleDeleteCommand(Player player, String[] args) {
        if (!player.hasPermission("garlabex.delete")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para deletar homes!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Use: /garlabex delete <nome>");
            return true;
        }

        String homeName = args[1];

        // Any false result from deleteHome is reported as "not found", whatever the cause.
        if (homeManager.deleteHome(player.getUniqueId(), homeName)) {
            player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + " deletada com sucesso!");
        } else {
            player.sendMessage(ChatColor.RED + "Home não encontrada!");
        }

        return true;
    }

    private boolean handleListCommand(Player player) {
        if (!player.hasPermission("garlabex.list")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para listar homes!");
            return true;
        }

        // An empty list stops early with one message; otherwise one line per home is printed, then
        // the total, which always says "homes" even for one.
        List<Home> homes = homeManager.getPlayerHomes(player.getUniqueId());

        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "Você não possui nenhuma home!");
            return true;
        }

        player.sendMessage(ChatColor.GREEN + "=== Suas Homes ===");
        for (Home home : homes) {
            player.sendMessage(ChatColor.YELLOW + "• " + home.getName() + ChatColor.GRAY +
                    " - " + home.getWorldName() + " (" + home.getFormattedLocation() + ")");
        }
        player.sendMessage(ChatColor.GREEN + "Total: " + homes.size() + " homes");

        return true;
    }

    private boolean handleTeleportCommand(Player player, String[] args) {
        if (!player.hasPermission("garlabex.teleport")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para se teleportar!");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Use: /garlabex tp <nome>");
            return true;
        }

        String homeName = args[1];
        // A null result means the player has no home by that name.
        Home home = homeManager.getHome(player.getUniqueId(), homeName);

        if (home == null) {
            player.sendMessage(ChatColor.RED + "Home não encontrada!");
            return true;
        }

        Location location = home.getLocation();
        // A home whose world is unloaded or gone yields a null location or world; it is rejected
        // here so the teleport never gets a location without a world.
        if (location == null || location.getWorld() == null) {
            player.sendMessage(ChatColor.RED + "O mundo da home não existe mais!");
            return true;
        }

        // The success message is only sent when teleport returns true; a false result gets its own
        // message and no success line.
        if (!HomeTeleportAnimation.teleport(player, location, plugin)) {
            player.sendMessage(ChatColor.RED + "Nao foi possivel teleportar para esta home.");
            return true;
        }
        player.sendMessage(ChatColor.GREEN + "Teleportado para a home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + "!");

        return true;
    }

    private boolean handleGUICommand(Player player) {
        if (!player.hasPermission("garlabex.use")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para usar a GUI!");
            return true;
        }
        homeGUI.openMainMenu(player);
        return true;
    }

    private boolean handleImportCommand(Player player) {
        if (!player.hasPermission("garlabex.import")) {
            player.sendMessage(ChatColor.RED + "Você não tem permissão para importar homes!");
            return true;
        }

        // Availability is checked on the main thread before any async work is scheduled.
        if (!essentialsXImporter.isEssentialsXAvailable()) {
            player.sendMessage(ChatColor.RED + "EssentialsX não está disponível neste servidor!");
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + "Verificando homes do EssentialsX...");

        // Counting and importing run off the main thread; every chat message is wrapped in runTask
        // so sendMessage itself runs back on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                int availableHomes = essentialsXImporter.countAvailableHomes(player);

                // With nothing to import the task ends here and importPlayerHomes is never called.
                if (availableHomes == 0) {
                    Bukkit.getScheduler().runTask(plugin, () ->
                            player.sendMessage(ChatColor.YELLOW + "Nenhuma home encontrada no EssentialsX para importar."));
                    return;
                }

                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage(ChatColor.GREEN + "Encontradas " + availableHomes + " homes no EssentialsX. Importando..."));

                // The returned string is sent as is, so any colors or wording come from the
                // importer.
                String result = essentialsXImporter.importPlayerHomes(player);

                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage(result));

            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace; the player gets a
                // generic error pointing to the console.
                plugin.getLogger().severe("Erro ao importar homes do EssentialsX para " + player.getName() + ": " + e.getMessage());
                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage(ChatColor.RED + "Erro ao importar homes do EssentialsX. Verifique o console para mais detalhes."));
            }
        });

        return true;
    }

    private boolean handleReloadCommand(Player player) {
        if (!player.hasPermission("garlabex.reload")) {
            player.sendMessage(ChatColor.RED + "Voce nao tem permissao para recarregar a config!");
            return true;
        }

        // Reload reads the file from disk, copyDefaults fills any missing keys from the bundled
        // defaults, and saveConfig writes them back. Saving before reloading would overwrite edits
        // made on disk.
        plugin.reloadConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        player.sendMessage(ChatColor.GREEN + "Config do GARLABEX recarregada.");
        // The limit is read after the reload, so it reflects the new config; getLimit is called
        // once for the number and once for the unit word.
        player.sendMessage(ChatColor.GRAY + "Seu limite atual: " + homeLimitManager.formatLimit(homeLimitManager.getLimit(player)) +
                " " + homeLimitManager.getUnitName(homeLimitManager.getLimit(player)) + ".");

        return true;
    }

    private boolean handleHelpCommand(Player player) {
        player.sendMessage(ChatColor.GREEN + "=== GARLABEX - Ajuda ===");
        player.sendMessage(ChatColor.YELLOW + "/garlabex" + ChatColor.GRAY + " - Abrir menu principal");
        player.sendMessage(ChatColor.YELLOW + "/garlabex create <nome>" + ChatColor.GRAY + " - Criar uma nova home");
        player.sendMessage(ChatColor.YELLOW + "/garlabex delete <nome>" + ChatColor.GRAY + " - Deletar uma home");
        player.sendMessage(ChatColor.YELLOW + "/garlabex tp <nome>" + ChatColor.GRAY + " - Teleportar para uma home");
        player.sendMessage(ChatColor.YELLOW + "/garlabex list" + ChatColor.GRAY + " - Listar suas homes");
        player.sendMessage(ChatColor.YELLOW + "/garlabex gui" + ChatColor.GRAY + " - Abrir interface gráfica");
        player.sendMessage(ChatColor.YELLOW + "/garlabex import" + ChatColor.GRAY + " - Importar homes do EssentialsX");
        player.sendMessage(ChatColor.YELLOW + "/publichomes list" + ChatColor.GRAY + " - Listar homes publicas");
        player.sendMessage(ChatColor.YELLOW + "/publichomes <nome>" + ChatColor.GRAY + " - Teleportar para uma home publica");
        // The reload line only shows for players who hold the node, matching the tab completion
        // below.
        if (player.hasPermission("garlabex.reload")) {
            player.sendMessage(ChatColor.YELLOW + "/garlabex reload" + ChatColor.GRAY + " - Recarregar a config");
        }
        player.sendMessage(ChatColor.YELLOW + "/garlabex help" + ChatColor.GRAY + " - Mostrar esta ajuda");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-players get an empty list, so nothing is suggested from the console.
        if (!(sender instanceof Player player)) {
            return new ArrayList<>();
        }

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Primeiro argumento - subcomandos
            List<String> subCommands = new ArrayList<>(Arrays.asList(
                    "create", "delete", "list", "tp", "gui", "import", "help"
            ));

            // reload is only offered with its permission, just as in help.
            if (player.hasPermission("garlabex.reload")) {
                subCommands.add("reload");
            }

            String input = args[0].toLowerCase();
            for (String subCommand : subCommands) {
                // Prefix match on lowercased input; an empty first word matches every entry.
                // Aliases such as "del" are not offered but still work when typed.
                if (subCommand.startsWith(input)) {
                    completions.add(subCommand);
                }
            }
        } else if (args.length == 2) {
            // Segundo argumento - nomes de homes
            String subCommand = args[0].toLowerCase();
            // Only delete and teleport aliases complete home names; create gets none because it
            // takes a new name.
            if (subCommand.equals("delete") || subCommand.equals("del") || subCommand.equals("remove") ||
                    subCommand.equals("tp") || subCommand.equals("teleport")) {

                List<String> homeNames = homeManager.getHomeNames(player.getUniqueId());
                String input = args[1].toLowerCase();

                for (String homeName : homeNames) {
                    // The match ignores case but inserts the stored name, e.g. input "ca" suggests
                    // "Casa".
                    if (homeName.toLowerCase().startsWith(input)) {
                        completions.add(homeName);
                    }
                }
            }
        }

        // Third and later arguments get an empty list.
        return completions;
    }
}

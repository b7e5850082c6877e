/*
 * Handles the public-home command and its tab completion for a Bukkit plugin. onCommand lowercases
 * the first argument and sends it to a handler chosen by English or Portuguese aliases; for a
 * player, any other word is taken as a home name to teleport to. Each handler checks the sender
 * type, its permission and the argument count before it calls PublicHomeManager, which holds all
 * home data; this class keeps no state of its own. Teleporting goes through HomeTeleportAnimation.
 * Tab completion offers subcommands and home names, filtered by the typed prefix.
 */
package org.garlabex.okfdf.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PublicHomeCommand implements CommandExecutor, TabCompleter {

    /**
     * USE_PERMISSION guards listing, teleporting and the basic completions; MANAGE_PERMISSION
     * guards create, delete, info and the extra help lines. Neither implies the other, so a sender
     * with only MANAGE gets no home names when completing the first argument.
     */
    private static final String USE_PERMISSION = "garlabex.public.use";
    private static final String MANAGE_PERMISSION = "garlabex.public.manage";

    private final GARLABEX plugin;
    private final PublicHomeManager publicHomeManager;

    public PublicHomeCommand(GARLABEX plugin, PublicHomeManager publicHomeManager) {
        this.plugin = plugin;
        this.publicHomeManager = publicHomeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the help text is shown. Every path returns true, so Bukkit never adds
        // its own usage message.
        if (args.length == 0) {
            return handleHelpCommand(sender, label);
        }

        // Locale.ROOT keeps matching the same under locales whose case rules differ. Only the
        // subcommand is lowercased; the default branch passes args[0] through unchanged.
        String subCommand = args[0].toLowerCase(Locale.ROOT);
        switch (subCommand) {
            case "create", "set", "criar" -> {
                return handleCreateCommand(sender, args);
            }
            case "delete", "del", "remove", "deletar" -> {
                return handleDeleteCommand(sender, args);
            }
            case "list", "listar", "homes" -> {
                return handleListCommand(sender, label);
            }
            case "tp", "teleport", "teleportar", "ir" -> {
                return handleTeleportCommand(sender, args, label);
            }
            case "info" -> {
                return handleInfoCommand(sender, args, label);
            }
            case "help", "ajuda" -> {
                return handleHelpCommand(sender, label);
            }
            // Because subcommands are matched first, a home named "list" or "info" cannot be
            // reached by bare name, only through "tp <nome>". Console senders get the tp usage
            // hint instead.
            default -> {
                if (sender instanceof Player player) {
                    return teleportToPublicHome(player, args[0]);
                }
                sender.sendMessage(ChatColor.YELLOW + "Use: /" + label + " tp <nome>");
                return true;
            }
        }
    }

    /**
     * Checks run in order: player, permission, argument, name format, duplicate. The sender must
     * be a player because the home is placed at the player's current location. Arguments after the
     * second are ignored.
     */
    private boolean handleCreateCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Apenas jogadores podem criar homes publicas.");
            return true;
        }

        if (!player.hasPermission(MANAGE_PERMISSION)) {
            player.sendMessage(ChatColor.RED + "Voce nao tem permissao para criar homes publicas.");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Use: /publichomes create <nome>");
            return true;
        }

        String homeName = args[1];
        if (!PublicHomeManager.isValidName(homeName)) {
            player.sendMessage(ChatColor.RED + "O nome deve ter ate 16 caracteres e usar apenas letras, numeros e underscore.");
            return true;
        }

        // The duplicate check comes before createHome so a taken name gets its own message. Any
        // other false from createHome shows the generic error.
        if (publicHomeManager.hasHome(homeName)) {
            player.sendMessage(ChatColor.RED + "Ja existe uma home publica com esse nome.");
            return true;
        }

        Location location = player.getLocation();
        if (publicHomeManager.createHome(homeName, player, location)) {
            player.sendMessage(ChatColor.GREEN + "Home publica " + ChatColor.YELLOW + homeName + ChatColor.GREEN + " criada com sucesso!");
            player.sendMessage(ChatColor.GRAY + "Acesso: " + ChatColor.YELLOW + "/publichomes " + homeName);
        } else {
            player.sendMessage(ChatColor.RED + "Erro ao criar a home publica.");
        }

        return true;
    }

    /**
     * Unlike create, delete has no player check, so the console can run it. Any false from
     * deleteHome is reported as "not found".
     */
    private boolean handleDeleteCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission(MANAGE_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "Voce nao tem permissao para deletar homes publicas.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Use: /publichomes delete <nome>");
            return true;
        }

        String homeName = args[1];
        if (publicHomeManager.deleteHome(homeName)) {
            sender.sendMessage(ChatColor.GREEN + "Home publica " + ChatColor.YELLOW + homeName + ChatColor.GREEN + " deletada com sucesso!");
        } else {
            sender.sendMessage(ChatColor.RED + "Home publica nao encontrada.");
        }

        return true;
    }

    /**
     * Each line shows the access command using the label the sender typed, so an alias is echoed
     * back. An empty list gets its own message rather than a total of zero.
     */
    private boolean handleListCommand(CommandSender sender, String label) {
        if (!sender.hasPermission(USE_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "Voce nao tem permissao para listar homes publicas.");
            return true;
        }

        List<PublicHome> homes = publicHomeManager.getPublicHomes();
        if (homes.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "Nenhuma home publica foi criada ainda.");
            return true;
        }

        sender.sendMessage(ChatColor.GREEN + "=== Homes Publicas ===");
        for (PublicHome home : homes) {
            sender.sendMessage(ChatColor.YELLOW + "- " + home.getName() + ChatColor.GRAY + " - use /" + label + " " + home.getName());
        }
        sender.sendMessage(ChatColor.GREEN + "Total: " + homes.size() + " homes publicas");
        return true;
    }

    /**
     * Only players can teleport. A missing name shows usage before any permission check, because
     * teleportToPublicHome does that check.
     */
    private boolean handleTeleportCommand(CommandSender sender, String[] args, String label) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Apenas jogadores podem teleportar para homes publicas.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Use: /" + label + " tp <nome>");
            return true;
        }

        return teleportToPublicHome(player, args[1]);
    }

    /**
     * Shared by "tp <nome>" and the bare-name shortcut, so the USE permission check sits here and
     * covers both routes.
     */
    private boolean teleportToPublicHome(Player player, String homeName) {
        if (!player.hasPermission(USE_PERMISSION)) {
            player.sendMessage(ChatColor.RED + "Voce nao tem permissao para usar homes publicas.");
            return true;
        }

        PublicHome home = publicHomeManager.getHome(homeName);
        if (home == null) {
            player.sendMessage(ChatColor.RED + "Home publica nao encontrada.");
            return true;
        }

        Location location = home.getLocation();
        // A null location or a null world, such as a world that is no longer loaded, is caught
        // here before teleport is attempted.
        if (location == null || location.getWorld() == null) {
            player.sendMessage(ChatColor.RED + "O mundo desta home publica nao existe mais.");
            return true;
        }

        // HomeTeleportAnimation.teleport reports failure by returning false. Only then is the
        // success message skipped.
        if (!HomeTeleportAnimation.teleport(player, location, plugin)) {
            player.sendMessage(ChatColor.RED + "Nao foi possivel teleportar para esta home publica.");
            return true;
        }

        // The message uses the stored home.getName() rather than the name the player typed.
        player.sendMessage(ChatColor.GREEN + "Teleportado para a home publica " + ChatColor.YELLOW + home.getName() + ChatColor.GREEN + "!");
        return true;
    }

    /**
     * Details are limited to MANAGE holders. Like delete, info works from the console.
     */
    private boolean handleInfoCommand(CommandSender sender, String[] args, String label) {
        if (!sender.hasPermission(MANAGE_PERMISSION)) {
            sender.sendMessage(ChatColor.RED + "Voce nao tem permissao para ver detalhes de homes publicas.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Use: /" + label + " info <nome>");
            return true;
        }

        PublicHome home = publicHomeManager.getHome(args[1]);
        if (home == null) {
            sender.sendMessage(ChatColor.RED + "Home publica nao encontrada.");
            return true;
        }

        sender.sendMessage(ChatColor.GREEN + "=== Home Publica: " + home.getName() + " ===");
        sender.sendMessage(ChatColor.GRAY + "Criada por: " + ChatColor.WHITE + home.getCreatorName());
        sender.sendMessage(ChatColor.GRAY + "Mundo: " + ChatColor.WHITE + home.getWorldName());
        sender.sendMessage(ChatColor.GRAY + "Localizacao: " + ChatColor.WHITE + home.getFormattedLocation());
        sender.sendMessage(ChatColor.GRAY + "Criada em: " + ChatColor.WHITE + home.getFormattedCreatedAt());
        sender.sendMessage(ChatColor.GRAY + "Acesso: " + ChatColor.YELLOW + "/" + label + " " + home.getName());
        return true;
    }

    /**
     * The three basic lines are shown to every sender, even one without USE_PERMISSION; the
     * management lines appear only with MANAGE_PERMISSION.
     */
    private boolean handleHelpCommand(CommandSender sender, String label) {
        sender.sendMessage(ChatColor.GREEN + "=== Homes Publicas ===");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " list" + ChatColor.GRAY + " - Listar homes publicas");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " <nome>" + ChatColor.GRAY + " - Teleportar para uma home publica");
        sender.sendMessage(ChatColor.YELLOW + "/" + label + " tp <nome>" + ChatColor.GRAY + " - Teleportar para uma home publica");

        if (sender.hasPermission(MANAGE_PERMISSION)) {
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " create <nome>" + ChatColor.GRAY + " - Criar home publica na sua posicao");
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " delete <nome>" + ChatColor.GRAY + " - Deletar home publica");
            sender.sendMessage(ChatColor.YELLOW + "/" + label + " info <nome>" + ChatColor.GRAY + " - Ver detalhes da home publica");
        }

        return true;
    }

    /**
     * Only the first two argument positions get suggestions. At position two, home names are
     * offered for the delete, tp and info aliases without any permission check. Aliases such as
     * "set" or "criar" get nothing. Other positions return an empty list, not null, so Bukkit's
     * default player-name completion is suppressed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            if (sender.hasPermission(USE_PERMISSION)) {
                completions.addAll(Arrays.asList("list", "tp", "help"));
                completions.addAll(publicHomeManager.getHomeNames());
            }
            if (sender.hasPermission(MANAGE_PERMISSION)) {
                completions.addAll(Arrays.asList("create", "delete", "info"));
            }
            return filterCompletions(completions, args[0]);
        }

        if (args.length == 2) {
            String subCommand = args[0].toLowerCase(Locale.ROOT);
            if (subCommand.equals("delete") || subCommand.equals("del") || subCommand.equals("remove") || subCommand.equals("deletar")
                    || subCommand.equals("tp") || subCommand.equals("teleport") || subCommand.equals("teleportar") || subCommand.equals("ir")
                    || subCommand.equals("info")) {
                completions.addAll(publicHomeManager.getHomeNames());
                return filterCompletions(completions, args[1]);
            }
        }

        return completions;
    }

    /**
     * Matching is a case-insensitive prefix test; for example, input "De" keeps "delete" and a
     * home "Deserto". An empty input keeps everything. The contains check is case-sensitive: a
     * home called "tp" collapses into the subcommand, but "Tp" is listed separately. The first
     * occurrence wins, keeping subcommands ahead of home names.
     */
    private List<String> filterCompletions(List<String> completions, String input) {
        String normalizedInput = input.toLowerCase(Locale.ROOT);
        List<String> filtered = new ArrayList<>();

        for (String completion : completions) {
            if (completion.toLowerCase(Locale.ROOT).startsWith(normalizedInput) && !filtered.contains(completion)) {
                filtered.add(completion);
            }
        }

        return filtered;
    }
}

/*
 * Builds three chest-style menus for a player's homes (a main menu, a paged teleport list and a
 * paged delete list) and handles clicks inside them. Each open method reads the player's homes
 * from HomeManager again, lays them out and opens a new inventory. The click listener recognises
 * the menus only by their title prefix, cancels the click and then acts on the clicked item's
 * material. The home to act on is recovered from the item's colour-stripped display name, and the
 * current page from the "(page/total)" suffix of the title. The labels written by the open methods
 * are therefore what the handlers read back, and the two must stay in step.
 */
package org.garlabex.okfdf.net;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI do sistema GARLABEX
 * Gerencia todas as interfaces gráficas
 */
public class HomeGUI implements Listener {
    
    /**
     * Used here only for its logger and passed on to the teleport animation.
     */
    private final GARLABEX plugin;
    private final HomeManager homeManager;
    /**
     * Supplies the usage and limit figures shown on the create button; creating a home itself goes
     * through the command.
     */
    private final HomeLimitManager homeLimitManager;
    
    /**
     * All three titles have the text "GARLABEX" right after their colour code. onInventoryClick
     * relies on that prefix to recognise the menus and on these full constants to tell them apart,
     * so changing one means matching both checks.
     */
    private static final String MAIN_MENU_TITLE = ChatColor.DARK_GREEN + "GARLABEX - Menu Principal";
    private static final String HOMES_MENU_TITLE = ChatColor.BLUE + "GARLABEX - Suas Homes";
    private static final String DELETE_MENU_TITLE = ChatColor.RED + "GARLABEX - Deletar Homes";
    
    public HomeGUI(GARLABEX plugin, HomeManager homeManager, HomeLimitManager homeLimitManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.homeLimitManager = homeLimitManager;
    }
    
    /**
     * Abre o menu principal
     */
    public void openMainMenu(Player player) {
        // Null holder: the menu is identified later only by its title, not by an inventory owner.
        // 27 slots make three rows of nine.
        Inventory inv = Bukkit.createInventory(null, 27, MAIN_MENU_TITLE);
        
        // Decoração das bordas
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        // One pane with a blank name is reused for every border slot, so the filler shows no item
        // name.
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);
        
        for (int i = 0; i < 27; i++) {
            // Fills the top row (0-8), the bottom row (18-26) and columns 0 and 8 of the middle
            // row. This leaves slots 10-16 free for the buttons at 11, 13 and 15.
            if (i < 9 || i > 17 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, glass);
            }
        }
        
        // Botão: Criar Nova Home
        ItemStack createHome = new ItemStack(Material.EMERALD);
        ItemMeta createMeta = createHome.getItemMeta();
        createMeta.setDisplayName(ChatColor.GREEN + "Criar Nova Home");
        List<String> createLore = new ArrayList<>();
        createLore.add(ChatColor.GRAY + "Clique para criar uma nova home");
        createLore.add(ChatColor.GRAY + "na sua localização atual");
        // Usage and limit follow the configured count mode. The line may read "Uso: 2/3 chunks",
        // or, for a negative (unlimited) limit, "2/ilimitado homes".
        int currentUsage = homeLimitManager.getCurrentUsage(player);
        int limit = homeLimitManager.getLimit(player);
        createLore.add(ChatColor.YELLOW + "Uso: "
                + currentUsage + "/" + homeLimitManager.formatLimit(limit)
                + " " + homeLimitManager.getUnitName(limit));
        createMeta.setLore(createLore);
        createHome.setItemMeta(createMeta);
        // The click handler recognises this button by its EMERALD type, not by its slot or name;
        // the same holds for COMPASS and TNT below.
        inv.setItem(11, createHome);
        
        // Botão: Ver Homes
        ItemStack viewHomes = new ItemStack(Material.COMPASS);
        ItemMeta viewMeta = viewHomes.getItemMeta();
        viewMeta.setDisplayName(ChatColor.BLUE + "Ver Minhas Homes");
        List<String> viewLore = new ArrayList<>();
        viewLore.add(ChatColor.GRAY + "Clique para ver e teleportar");
        viewLore.add(ChatColor.GRAY + "para suas homes");
        int homeCount = homeManager.getHomeCount(player.getUniqueId());
        viewLore.add(ChatColor.YELLOW + "Homes: " + homeCount);
        viewMeta.setLore(viewLore);
        viewHomes.setItemMeta(viewMeta);
        inv.setItem(13, viewHomes);
        
        // Botão: Deletar Homes
        ItemStack deleteHomes = new ItemStack(Material.TNT);
        ItemMeta deleteMeta = deleteHomes.getItemMeta();
        deleteMeta.setDisplayName(ChatColor.RED + "Deletar Homes");
        List<String> deleteLore = new ArrayList<>();
        deleteLore.add(ChatColor.GRAY + "Clique para deletar suas homes");
        deleteLore.add(ChatColor.RED + "Cuidado! Esta ação é irreversível!");
        deleteMeta.setLore(deleteLore);
        deleteHomes.setItemMeta(deleteMeta);
        inv.setItem(15, deleteHomes);
        
        player.openInventory(inv);
    }
    
    /**
     * Abre o menu de visualização de homes (com paginacao)
     */
    public void openHomesMenu(Player player, int page) {
        List<Home> homes = homeManager.getPlayerHomes(player.getUniqueId());
        
        // With no homes the method only sends a chat message and opens nothing, so whatever
        // inventory is open stays open.
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "Voc\u00ea n\u00e3o possui nenhuma home! Use o menu para criar uma.");
            return;
        }
        
        // 21 homes fit on a page (three rows of seven), so 22 homes give ceil(22/21) = 2 pages.
        // The requested page is then clamped into 1..totalPages, so callers may pass page-1 or
        // page+1 without range checks.
        int totalPages = (int) Math.ceil((double) homes.size() / 21);
        page = Math.max(1, Math.min(page, totalPages));
        
        // The " (page/total)" suffix is what getCurrentPage parses back when an arrow is clicked.
        Inventory inv = Bukkit.createInventory(null, 54, HOMES_MENU_TITLE + " (" + page + "/" + totalPages + ")");
        
        // Decoração
        ItemStack glass = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);
        
        for (int i = 0; i < 54; i++) {
            // Same border rule for six rows: the top row, the bottom row (45-53) and both side
            // columns. This leaves the inner area of seven by four slots.
            if (i < 9 || i > 44 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, glass);
            }
        }
        
        // Page 2 of 22 homes gives startIndex 21 and endIndex 22, so only the last home is shown.
        int startIndex = (page - 1) * 21;
        int endIndex = Math.min(startIndex + 21, homes.size());
        
        // Items are placed left to right from slot 10. When the slot reaches a right border column
        // (17, 26), it jumps two to the first inner slot of the next row (19, 28). 21 items fill
        // 10-16, 19-25 and 28-34, and the fourth inner row stays empty.
        int slot = 10;
        for (int i = startIndex; i < endIndex; i++) {
            Home home = homes.get(i);
            
            ItemStack homeItem = new ItemStack(Material.ENDER_PEARL);
            ItemMeta homeMeta = homeItem.getItemMeta();
            // The display name is the home name plus a colour code. The click handler strips the
            // colour and looks the home up by what remains, so this must stay the plain name.
            homeMeta.setDisplayName(ChatColor.GREEN + home.getName());
            
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Mundo: " + ChatColor.WHITE + home.getWorldName());
            lore.add(ChatColor.GRAY + "Localização: " + ChatColor.WHITE + home.getFormattedLocation());
            lore.add(ChatColor.GRAY + "Criada em: " + ChatColor.WHITE + home.getFormattedCreatedAt());
            lore.add("");
            lore.add(ChatColor.YELLOW + "Clique para teleportar!");
            
            homeMeta.setLore(lore);
            homeItem.setItemMeta(homeMeta);
            inv.setItem(slot, homeItem);
            
            slot++;
            if (slot % 9 == 8) slot += 2;
        }
        
        // Navegacao
        if (page > 1) {
            ItemStack prevPage = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevPage.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Página Anterior");
            prevPage.setItemMeta(prevMeta);
            inv.setItem(45, prevPage);
        }
        
        if (page < totalPages) {
            ItemStack nextPage = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextPage.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Próxima Página");
            nextPage.setItemMeta(nextMeta);
            inv.setItem(53, nextPage);
        }
        
        // Botão voltar
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Voltar ao Menu Principal");
        back.setItemMeta(backMeta);
        // Slot 49 is the centre of the bottom row; a BARRIER click returns to the main menu in
        // both paged menus.
        inv.setItem(49, back);
        
        player.openInventory(inv);
    }
    
    /**
     * Abre o menu de deletar homes
     */
    public void openDeleteMenu(Player player, int page) {
        // Same paging, slot layout and clamping as openHomesMenu; only the item type (TNT), the
        // colours and the lore differ, and the handler takes TNT to mean "delete this home".
        List<Home> homes = homeManager.getPlayerHomes(player.getUniqueId());
        
        if (homes.isEmpty()) {
            player.sendMessage(ChatColor.YELLOW + "Você não possui nenhuma home para deletar!");
            return;
        }
        
        int totalPages = (int) Math.ceil((double) homes.size() / 21);
        page = Math.max(1, Math.min(page, totalPages));
        
        Inventory inv = Bukkit.createInventory(null, 54, DELETE_MENU_TITLE + " (" + page + "/" + totalPages + ")");
        
        // Decoração
        ItemStack glass = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);
        
        for (int i = 0; i < 54; i++) {
            if (i < 9 || i > 44 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, glass);
            }
        }
        
        int startIndex = (page - 1) * 21;
        int endIndex = Math.min(startIndex + 21, homes.size());
        
        int slot = 10;
        for (int i = startIndex; i < endIndex; i++) {
            Home home = homes.get(i);
            
            ItemStack homeItem = new ItemStack(Material.TNT);
            ItemMeta homeMeta = homeItem.getItemMeta();
            // As in the teleport list, the colour-stripped name is the key used to find the home
            // to delete.
            homeMeta.setDisplayName(ChatColor.RED + home.getName());
            
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Mundo: " + ChatColor.WHITE + home.getWorldName());
            lore.add(ChatColor.GRAY + "Localização: " + ChatColor.WHITE + home.getFormattedLocation());
            lore.add(ChatColor.GRAY + "Criada em: " + ChatColor.WHITE + home.getFormattedCreatedAt());
            lore.add("");
            lore.add(ChatColor.RED + "Clique para DELETAR!");
            lore.add(ChatColor.DARK_RED + "Esta ação é irreversível!");
            
            homeMeta.setLore(lore);
            homeItem.setItemMeta(homeMeta);
            inv.setItem(slot, homeItem);
            
            slot++;
            if (slot % 9 == 8) slot += 2;
        }
        
        // Navegacao
        if (page > 1) {
            ItemStack prevPage = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevPage.getItemMeta();
            prevMeta.setDisplayName(ChatColor.YELLOW + "Página Anterior");
            prevPage.setItemMeta(prevMeta);
            inv.setItem(45, prevPage);
        }
        
        if (page < totalPages) {
            ItemStack nextPage = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextPage.getItemMeta();
            nextMeta.setDisplayName(ChatColor.YELLOW + "Próxima Página");
            nextPage.setItemMeta(nextMeta);
            inv.setItem(53, nextPage);
        }
        
        // Botão voltar
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Voltar ao Menu Principal");
        back.setItemMeta(backMeta);
        inv.setItem(49, back);
        
        player.openInventory(inv);
    }

    
    /**
     * Every inventory click on the server reaches this listener, so it first narrows the clicks
     * down to players in this plugin's menus.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        // The view title is the title of the open menu, so clicks in the player's own inventory
        // below a menu are also treated as menu clicks.
        String title = event.getView().getTitle();
        
        // Verificar se é um dos nossos menus
        if (!title.startsWith(ChatColor.DARK_GREEN + "GARLABEX") && 
            !title.startsWith(ChatColor.BLUE + "GARLABEX") && 
            !title.startsWith(ChatColor.RED + "GARLABEX")) {
            return;
        }
        
        // The click is cancelled before the item checks, so nothing can be moved into or out of
        // these menus, even by clicking empty slots or border panes.
        event.setCancelled(true);
        
        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots yield null or AIR, so there is nothing to act on.
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;
        
        // Log para debug
        plugin.getLogger().info("Player " + player.getName() + " clicou em: " + clickedItem.getType() + 
            (clickedItem.hasItemMeta() && clickedItem.getItemMeta().hasDisplayName() ? 
             " (" + clickedItem.getItemMeta().getDisplayName() + ")" : ""));
        
        // The paged titles carry a " (p/t)" suffix, so startsWith is used rather than equals. The
        // three constants start with different colour codes, so at most one branch matches.
        if (title.startsWith(MAIN_MENU_TITLE)) {
            handleMainMenuClick(player, clickedItem);
        } else if (title.startsWith(HOMES_MENU_TITLE)) {
            handleHomesMenuClick(player, clickedItem, title);
        } else if (title.startsWith(DELETE_MENU_TITLE)) {
            handleDeleteMenuClick(player, clickedItem, title);
        }
    }
    
    /**
     * Clicks on any other material, such as the border glass, fall through the switch and do
     * nothing.
     */
    private void handleMainMenuClick(Player player, ItemStack item) {
        switch (item.getType()) {
            case EMERALD:
                player.closeInventory();
                // The inventory is closed first, then the create command runs as if the player had
                // typed it.
                player.performCommand("garlabex create");
                break;
            case COMPASS:
                openHomesMenu(player, 1);
                break;
            case TNT:
                openDeleteMenu(player, 1);
                break;
        }
    }
    
    private void handleHomesMenuClick(Player player, ItemStack item, String title) {
        switch (item.getType()) {
            case ENDER_PEARL:
                // Verificar permissao
                if (!player.hasPermission("garlabex.teleport")) {
                    player.sendMessage(ChatColor.RED + "Você não tem permissão para se teleportar!");
                    return;
                }
                
                // Verificar se o ItemMeta existe
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasDisplayName()) {
                    // Recovers the plain home name that openHomesMenu wrote into the display name.
                    String homeName = ChatColor.stripColor(meta.getDisplayName());
                    
                    plugin.getLogger().info("Tentando teleportar para home: " + homeName);
                    
                    Home home = homeManager.getHome(player.getUniqueId(), homeName);
                    
                    if (home != null) {
                        Location location = home.getLocation();
                        // A null location or world sends a "world gone" message and leaves the
                        // menu open.
                        if (location != null && location.getWorld() != null) {
                            // The teleport is handed to HomeTeleportAnimation. A false result
                            // stops here with an error and the menu stays open; only success
                            // closes it.
                            if (!HomeTeleportAnimation.teleport(player, location, plugin)) {
                                player.sendMessage(ChatColor.RED + "Nao foi possivel teleportar para esta home.");
                                return;
                            }
                            player.sendMessage(ChatColor.GREEN + "Teleportado para a home " + 
                                             ChatColor.YELLOW + homeName + ChatColor.GREEN + "!");
                            plugin.getLogger().info("Player " + player.getName() + " teleportado para home " + homeName);
                            player.closeInventory();
                        } else {
                            player.sendMessage(ChatColor.RED + "O mundo da home não existe mais!");
                        }
                    } else {
                        plugin.getLogger().warning("Home não encontrada: " + homeName);
                        player.sendMessage(ChatColor.RED + "Home não encontrada!");
                    }
                } else {
                    plugin.getLogger().warning("ItemMeta ou DisplayName é null para ENDER_PEARL");
                }
                break;
            case ARROW:
                // Navegacao de paginas
                String displayName = item.getItemMeta().getDisplayName();
                // The page comes from the title, so "... (2/3)" gives 2. openHomesMenu clamps the
                // neighbouring page into range.
                int currentPage = getCurrentPage(title);
                if (displayName.contains("Anterior")) {
                    openHomesMenu(player, currentPage - 1);
                } else if (displayName.contains("Próxima")) {
                    openHomesMenu(player, currentPage + 1);
                }
                break;
            case BARRIER:
                openMainMenu(player);
                break;
        }
    }
    
    private void handleDeleteMenuClick(Player player, ItemStack item, String title) {
        switch (item.getType()) {
            case TNT:
                // Verificar permissao
                if (!player.hasPermission("garlabex.delete")) {
                    player.sendMessage(ChatColor.RED + "Você não tem permissão para deletar homes!");
                    return;
                }
                
                // Verificar se o ItemMeta existe
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasDisplayName()) {
                    String homeName = ChatColor.stripColor(meta.getDisplayName());
                    
                    plugin.getLogger().info("Tentando deletar home: " + homeName);
                    
                    // hasHome separates an item whose home no longer exists from a delete that
                    // failed; each case gets its own message.
                    if (homeManager.hasHome(player.getUniqueId(), homeName)) {
                        if (homeManager.deleteHome(player.getUniqueId(), homeName)) {
                            player.sendMessage(ChatColor.GREEN + "Home " + ChatColor.YELLOW + homeName + ChatColor.GREEN + " deletada com sucesso!");
                            plugin.getLogger().info("Player " + player.getName() + " deletou home " + homeName);
                            
                            // Atualizar menu de deletar
                            if (homeManager.getHomeCount(player.getUniqueId()) == 0) {
                                player.closeInventory();
                                player.sendMessage(ChatColor.YELLOW + "Você não possui mais nenhuma home!");
                            } else {
                                // Reopens on the same page, which openDeleteMenu clamps if it no
                                // longer exists. With 22 homes, deleting the only one on page 2
                                // leaves 21 homes, 1 page, and page 1 is shown.
                                openDeleteMenu(player, getCurrentPage(title));
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "Erro ao deletar a home!");
                        }
                    } else {
                        plugin.getLogger().warning("Home não encontrada para deletar: " + homeName);
                        player.sendMessage(ChatColor.RED + "Home não encontrada!");
                    }
                } else {
                    plugin.getLogger().warning("ItemMeta ou DisplayName é null para TNT");
                }
                break;
            case ARROW:
                // Navegacao de paginas
                String displayName = item.getItemMeta().getDisplayName();
                int currentPage = getCurrentPage(title);
                if (displayName.contains("Anterior")) {
                    openDeleteMenu(player, currentPage - 1);
                } else if (displayName.contains("Próxima")) {
                    openDeleteMenu(player, currentPage + 1);
                }
                break;
            case BARRIER:
                openMainMenu(player);
                break;
        }
    }
    
    /**
     * Takes the text after the first "(" up to the next "/" as an integer. A title without "(" or
     * with a non-numeric page gives 1.
     */
    private int getCurrentPage(String title) {
        try {
            // Extrai o número da página do título: "GARLABEX - Suas Homes (2/3)"
            String[] parts = title.split("\\(");
            if (parts.length > 1) {
                return Integer.parseInt(parts[1].split("/")[0]);
            }
        } catch (Exception e) {
            return 1;
        }
        return 1;
    }
}

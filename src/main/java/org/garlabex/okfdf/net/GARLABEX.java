/*
 * Bukkit plugin entry point that wires a player home system together and persists it across server
 * restarts. On enable it makes sure the data folder and config exist, then builds the managers in
 * dependency order, so the limit manager, GUI, importer and command all share the one HomeManager
 * instance and its state. It then registers the GUI as an event listener, binds the two commands
 * and loads stored homes. On disable it saves both home stores, and the getters expose the same
 * shared instances to other code.
 */
package org.garlabex.okfdf.net;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class GARLABEX extends JavaPlugin implements Listener {

    /**
     * These stay null until onEnable assigns them, which is why onDisable null-checks the two
     * stores before saving.
     */
    private HomeManager homeManager;
    private HomeLimitManager homeLimitManager;
    private PublicHomeManager publicHomeManager;
    private HomeGUI homeGUI;
    private EssentialsXImporter essentialsXImporter;

    @Override
    public void onEnable() {
        // Plugin startup logic
        getLogger().info("GARLABEX Plugin habilitado!");

        // Garantir que o diretório de configuração existe
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // saveDefaultConfig writes the bundled config only when no file exists; copyDefaults plus
        // saveConfig then add any default keys missing from an existing file.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        // Inicializar gerenciadores
        homeManager = new HomeManager(this);
        homeLimitManager = new HomeLimitManager(this, homeManager);
        publicHomeManager = new PublicHomeManager(this);
        homeGUI = new HomeGUI(this, homeManager, homeLimitManager);
        essentialsXImporter = new EssentialsXImporter(this, homeManager, homeLimitManager);

        // Registrar eventos
        Bukkit.getPluginManager().registerEvents(homeGUI, this);

        // Registrar comandos
        HomeCommand homeCommand = new HomeCommand(this, homeManager, homeGUI, essentialsXImporter, homeLimitManager);
        // getCommand returns null when plugin.yml does not declare the command; the plugin then
        // only logs an error and keeps enabling without it.
        PluginCommand garlabexCommand = getCommand("garlabex");
        if (garlabexCommand != null) {
            garlabexCommand.setExecutor(homeCommand);
            garlabexCommand.setTabCompleter(homeCommand);
        } else {
            getLogger().severe("Comando garlabex nao encontrado no plugin.yml!");
        }

        PublicHomeCommand publicHomeCommand = new PublicHomeCommand(this, publicHomeManager);
        PluginCommand publicHomesCommand = getCommand("publichomes");
        if (publicHomesCommand != null) {
            publicHomesCommand.setExecutor(publicHomeCommand);
            publicHomesCommand.setTabCompleter(publicHomeCommand);
        } else {
            getLogger().severe("Comando publichomes nao encontrado no plugin.yml!");
        }

        // Carregar homes ao iniciar
        homeManager.loadHomes();
        publicHomeManager.loadHomes();
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        getLogger().info("GARLABEX Plugin desabilitado!");

        // Salvar todas as homes ao encerrar
        if (homeManager != null) {
            // Writes out the in-memory homes, so changes made since loadHomes are kept across
            // restarts.
            homeManager.saveHomes();
        }
        if (publicHomeManager != null) {
            publicHomeManager.saveHomes();
        }
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public HomeLimitManager getHomeLimitManager() {
        return homeLimitManager;
    }
    
    public PublicHomeManager getPublicHomeManager() {
        return publicHomeManager;
    }

    public HomeGUI getHomeGUI() {
        return homeGUI;
    }

    public EssentialsXImporter getEssentialsXImporter() {
        return essentialsXImporter;
    }
}

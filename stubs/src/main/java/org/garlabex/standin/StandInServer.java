// Stand-in for a Bukkit server: it runs in its folder (the working directory), loads the plug-in jars of
// plugins/ through their plugin.yml, lets one player join, and reads lines from standard input: "/cmd args"
// as the player's chat, "cmd args" at the console, and the words tab, click, move, grant, op and stop.
// It prints what the player is sent and sees, and the plug-ins' log. Tests drive the same class in-process.
package org.garlabex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements PluginManager, BukkitScheduler {
    private static volatile StandInServer current;

    private final PrintStream out;
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Map.Entry<Object, Method>> handlers = new ArrayList<>();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final AtomicInteger pending = new AtomicInteger();
    private final Player player;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console <- " + org.bukkit.ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Always true here. Bukkit's console is an operator, so a permission whose default is
            // false still comes out false for it.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public StandInServer(String playerName, PrintStream out) {
        this.out = out;
        current = this;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name));
        }
        player = new Player(playerName, new Location(worlds.get("world"), 0.5, 64, 0.5, 0, 0));
    }

    public static StandInServer current() {
        return current;
    }

    public static void print(String line) {
        current.printed.add(line);
        current.out.println(line);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? args[0] : "Steve",
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        server.join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.main.isShutdown() && (line = in.readLine()) != null) {
            server.line(line);
        }
        if (!server.main.isShutdown()) {
            server.stop();
        }
    }

    public Player getPlayer() {
        return player;
    }

    public List<String> getPrinted() {
        return printed;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    // Loads a plug-in jar (or a folder of classes) through its plugin.yml and enables it.
    @SuppressWarnings("unchecked")
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new java.net.URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, values) -> {
            List<String> aliases = values == null ? List.of() : (List<String>) values.getOrDefault("aliases", List.of());
            PluginCommand pluginCommand = new PluginCommand();
            own.put(command, pluginCommand);
            commands.put(command, pluginCommand);
            aliases.forEach(alias -> commands.put(alias, pluginCommand));
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, values) ->
                permissionDefaults.put(node, String.valueOf(values == null ? "op" : values.getOrDefault("default", "op"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File("plugins", name), own);
        plugins.put(name, plugin);
        print("Loading " + name + " from " + jar);
        onMain(() -> plugin.setEnabled(true));
    }

    public void join() {
        print(player.getName() + " joined the game at " + player.getLocation());
    }

    // One line as typed at the server: "/cmd" by the player, "cmd" at the console, or a stand-in word.
    public void line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            stop();
            return;
        }
        onMain(() -> {
            switch (words[0]) {
                case "" -> { }
                case "tab" -> tab(line.stripLeading().substring(4));
                case "click" -> click(Integer.parseInt(words[1]));
                case "move" -> player.teleport(new Location(getWorld(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0));
                case "grant" -> player.grant(words[1]);
                case "op" -> player.setOp(true);
                default -> {
                    String typed = line.trim();
                    boolean chat = typed.startsWith("/");
                    dispatch(chat ? player : console, chat ? typed.substring(1) : typed);
                }
            }
        });
        awaitIdle();
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(String commandLine) {
        CommandSender sender = commandLine.startsWith("/") ? player : console;
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        print("tab: " + (command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))));
    }

    private void click(int slot) throws Exception {
        Inventory view = player.getOpenInventory();
        if (view == null) {
            print("no inventory is open");
            return;
        }
        print(player.getName() + " clicks slot " + slot);
        InventoryClickEvent event = new InventoryClickEvent(player, view, slot);
        for (Map.Entry<Object, Method> handler : new ArrayList<>(handlers)) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                handler.getValue().invoke(handler.getKey(), event);
            }
        }
        if (event.isCancelled()) {
            print("(the click was cancelled)");
        }
    }

    public boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            // Only these spellings give not-op here. Bukkit also accepts forms such as notoperator
            // and !admin, which this stub treats as op.
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found here, and the handler's priority and ignoreCancelled
            // are not read, so calls follow registration order. Bukkit also registers the listener
            // class's own non-public handlers, orders calls by priority and skips cancelled events
            // where asked.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    // EssentialsX is another plug-in that can't be had here: its data folder stands for it.
    @Override
    public Plugin getPlugin(String name) {
        if (name.equals("Essentials") && !plugins.containsKey(name) && new File("plugins", name).isDirectory()) {
            return () -> true;
        }
        return plugins.get(name);
    }

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        pending.incrementAndGet();
        main.execute(counted(task));
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        pending.incrementAndGet();
        async.execute(counted(task));
    }

    @Override
    public void runTaskTimer(Plugin plugin, BukkitRunnable task, long delay, long period) {
        pending.incrementAndGet();
        AtomicBoolean cancelled = new AtomicBoolean();
        task.setOnCancel(() -> {
            if (cancelled.compareAndSet(false, true)) {
                pending.decrementAndGet();
            }
        });
        // Stops the repetition after the first exception, unlike Bukkit, which logs the exception
        // and keeps running the task. A negative period repeats every tick here, while Bukkit then
        // runs the task once. A zero period becomes one tick in both.
        main.scheduleAtFixedRate(() -> {
            if (!cancelled.get() && !guarded(task)) {
                task.cancel();
            }
            if (cancelled.get()) {
                throw new IllegalStateException("cancelled"); // ends the repetition
            }
        }, delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
    }

    private Runnable counted(Runnable task) {
        return () -> {
            guarded(task);
            pending.decrementAndGet();
        };
    }

    private boolean guarded(Runnable task) {
        try {
            task.run();
            return true;
        } catch (Throwable e) {
            print("Task threw " + e);
            e.printStackTrace(out);
            return false;
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    private void onMain(Step step) {
        try {
            main.submit(() -> {
                step.run();
                return null;
            }).get();
        } catch (Exception e) {
            print("Error: " + e.getCause());
            e.printStackTrace(out);
        }
    }

    // Waits until no task is queued, running or repeating.
    public void awaitIdle() {
        long deadline = System.currentTimeMillis() + 30_000;
        while (pending.get() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void stop() {
        awaitIdle();
        onMain(() -> plugins.values().forEach(plugin -> plugin.setEnabled(false)));
        main.shutdown();
        async.shutdown();
        print("Server stopped");
    }
}

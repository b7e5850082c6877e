package org.garlabex.okfdf.net;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.garlabex.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the plug-in as the stand-in server loads it from the build output, in an empty server folder
 * (the working directory, target/server: its plugins/ is emptied first), with the player Steve.
 */
abstract class ServerTest {

    static final Path DATA = Path.of("plugins", "GARLABEX");

    StandInServer server;
    Player player;

    @BeforeEach
    void start() throws Exception {
        // Reverse order deletes files before their folders; File.delete leaves a non-empty folder
        // in place.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        boot();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * A new server and player; references to the old player go stale.
     */
    void restart() throws Exception {
        server.stop();
        boot();
    }

    private void boot() throws Exception {
        // Server output is discarded; tests read getPrinted instead.
        server = new StandInServer("Steve", new PrintStream(OutputStream.nullOutputStream()));
        // From target/server this is target/classes, the build output.
        server.load(new File("../classes"));
        player = server.getPlayer();
    }

    /** Types the lines and returns what the player was sent meanwhile. */
    List<String> type(String... lines) {
        // Only messages from here on count; a copy is returned so later lines don't change it.
        int from = player.getReceived().size();
        for (String line : lines) {
            server.line(line);
        }
        return new ArrayList<>(player.getReceived().subList(from, player.getReceived().size()));
    }

    /** What the server printed since the given count of lines. */
    List<String> printedSince(int from) {
        return new ArrayList<>(server.getPrinted().subList(from, server.getPrinted().size()));
    }

    /** The open inventory's slot as "MATERIAL name | lore...", or null when empty. */
    String slot(int slot) {
        ItemStack item = player.getOpenInventory().getItem(slot);
        // Colour codes are stripped so tests compare plain text.
        return item == null ? null : item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName()
                + " | " + String.join(" | ", item.getItemMeta().getLore()));
    }

    String title() {
        return player.getOpenInventory() == null ? null : ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    String read(String file) throws IOException {
        return Files.readString(DATA.resolve(file));
    }

    void writeConfig(String yaml) throws IOException {
        // Replaces the whole file; it takes effect only on reload.
        Files.writeString(DATA.resolve("config.yml"), yaml);
    }
}

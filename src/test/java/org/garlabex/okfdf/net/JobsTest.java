/*
 * Exercises each job of the home plug-in end to end on a server booted by ServerTest. A test types
 * lines through type(): a leading slash sends a command as the player, a bare line runs it from
 * the console, and lines such as op, grant, move, click and tab change the player or the open
 * menu. Results are checked in the messages the player received, in the server log read through
 * printedSince, in the menu's title and slots, and in the YAML files read(). Every test starts
 * from an emptied plugins folder, so no homes carry over between tests.
 */
package org.garlabex.okfdf.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test a job of the plug-in, typed and clicked as a player (or the console) would. */
class JobsTest extends ServerTest {

    @Test
    void startAndStop() throws Exception {
        // The default config is written into the data folder on first load, with a limit of 3 that
        // the mainMenu usage line relies on.
        assertTrue(read("config.yml").contains("default-limit: 3"));
        assertEquals("=== GARLABEX - Ajuda ===", type("/garlabex help").get(0));
        assertEquals("=== Homes Publicas ===", type("/publichomes").get(0));
        // The click goes to slot 13 of the main menu that /garlabex opens, and the log line shows
        // the click handler cancelled the event.
        type("/garlabex", "click 13");
        assertTrue(server.getPrinted().contains("(the click was cancelled)"));
        // The data files are checked after stop, so they must be present once the plug-in shuts
        // down, here with no homes created at all.
        server.stop();
        assertTrue(Files.exists(DATA.resolve("homes.yml")));
        assertTrue(Files.exists(DATA.resolve("public-homes.yml")));
        // A fresh server is booted so the @AfterEach stop acts on a running server rather than
        // stopping this one a second time.
        restart();
    }

    @Test
    void createHome() throws Exception {
        // With no move the player stands at the spawn point world (0.5, 64.0, 0.5), which the home
        // takes as its location.
        assertEquals(List.of("Home casa criada com sucesso!", "Localização: world (0.5, 64.0, 0.5)"), type("/garlabex create casa"));
        assertTrue(read("homes.yml").contains("name: casa"));
        // set works as create; base lands in the same chunk as casa, so under the default chunk
        // mode it adds no usage.
        assertEquals("Home base criada com sucesso!", type("/garlabex set base").get(0));
    }

    @Test
    void listHomes() {
        assertEquals(List.of("Você não possui nenhuma home!"), type("/garlabex list"));
        // base is created after a move to the nether, so the two homes sit in different worlds.
        type("/garlabex create casa", "move world_nether 10 70 -20", "/garlabex create base");
        // base is listed before casa although casa was made first, each with its world and
        // coordinates to one decimal.
        assertEquals(List.of("=== Suas Homes ===", "• base - world_nether (10.0, 70.0, -20.0)",
                "• casa - world (0.5, 64.0, 0.5)", "Total: 2 homes"), type("/garlabex homes"));
    }

    @Test
    void teleportToHome() {
        type("/garlabex create casa", "move world 100 64 100");
        // The log length is taken before teleporting so printedSince sees only this teleport's
        // sound and particles.
        int from = server.getPrinted().size();
        assertEquals(List.of("Teleportado para a home casa!"), type("/garlabex tp casa"));
        assertEquals(0.5, player.getLocation().getX());
        List<String> printed = printedSince(from);
        // The sound plays at the destination, printed with two decimals.
        assertTrue(printed.contains("[world] sound ENTITY_ENDERMAN_TELEPORT at world 0.50 64.00 0.50"));
        // World prints a run of identical effects once, so repeated PORTAL spawns of one particle
        // each still show as this single line.
        assertTrue(printed.contains("[world] particle PORTAL x1"), "the arrival spiral ran");
        // teleport is another name for tp, and an unknown home gets only the not-found reply.
        assertEquals(List.of("Home não encontrada!"), type("/garlabex teleport nada"));
    }

    @Test
    void deleteHome() throws Exception {
        type("/garlabex create casa", "/garlabex create base");
        assertEquals(List.of("Home casa deletada com sucesso!"), type("/garlabex delete casa"));
        assertFalse(read("homes.yml").contains("casa"));
        // remove reaches the same delete; a second delete of casa finds nothing.
        assertEquals(List.of("Home não encontrada!"), type("/garlabex remove casa"));
        // Of the two replies, index 1 is the list's answer after base, the last home, was deleted
        // with del.
        assertEquals(List.of("Você não possui nenhuma home!"), type("/garlabex del base", "/garlabex list").subList(1, 2));
    }

    @Test
    void mainMenu() {
        // gui opens the same 27-slot main menu that /garlabex alone opens.
        type("/garlabex create casa", "/garlabex gui");
        assertEquals("GARLABEX - Menu Principal", title());
        assertEquals(27, player.getOpenInventory().getSize());
        assertTrue(slot(11).startsWith("EMERALD Criar Nova Home") && slot(11).endsWith("Uso: 1/3 chunks"));
        assertTrue(slot(13).startsWith("COMPASS Ver Minhas Homes") && slot(13).endsWith("Homes: 1"));
        assertTrue(slot(15).startsWith("TNT Deletar Homes"));
    }

    @Test
    void mainMenuClicks() {
        type("/garlabex create casa", "/garlabex");
        // Slot 11 asks for the name in chat and closes the menu, so title() returns null.
        assertEquals("Digite o nome da home:", type("click 11").get(0));
        assertNull(title());
        // The menu is reopened before each click because the previous click closed it or replaced
        // it with another menu.
        type("/garlabex", "click 13");
        assertEquals("GARLABEX - Suas Homes (1/1)", title());
        type("/garlabex", "click 15");
        assertEquals("GARLABEX - Deletar Homes (1/1)", title());
        // Every menu click is logged as cancelled, so the three clicks here give at least three
        // lines.
        assertTrue(server.getPrinted().stream().filter("(the click was cancelled)"::equals).count() >= 3);
    }

    @Test
    void homesMenuPagesAndTeleports() {
        // op lifts the default 3-chunk limit, which the 21 chunks used below would pass.
        type("op");
        for (int i = 0; i < 22; i++) {
            // Each home is created before the move that follows it: h00 at spawn x 0.5, h01 at x 1
            // in the same chunk, and hN at x (N-1)*16+1 for N of 1 and up, so h21 ends at x 321.
            type(String.format("/garlabex create h%02d", i), "move world " + (i * 16 + 1) + " 64 1");
        }
        type("/garlabex", "click 13");
        // Page one holds h00 to h20, so the 22nd home opens a second page.
        assertEquals("GARLABEX - Suas Homes (1/2)", title());
        assertTrue(slot(10).startsWith("ENDER_PEARL h00") && slot(34).startsWith("ENDER_PEARL h20"));
        // Page one has no previous-page arrow in slot 45.
        assertFalse(slot(45).startsWith("ARROW"));
        // Slot 53 turns to the next page.
        type("click 53");
        assertEquals("GARLABEX - Suas Homes (2/2)", title());
        // Page two starts again at slot 10 with h21 and offers the arrow back; slot 11 stays
        // empty.
        assertTrue(slot(10).startsWith("ENDER_PEARL h21") && slot(45).startsWith("ARROW"));
        assertNull(slot(11));
        // Clicking a home teleports to it; x 321 is h21's spot from the loop.
        assertEquals(List.of("Teleportado para a home h21!"), type("click 10"));
        assertEquals(321.0, player.getLocation().getX());
        // Slot 49 of the homes menu leads back to the main menu.
        type("/garlabex", "click 13", "click 49");
        assertEquals("GARLABEX - Menu Principal", title());
    }

    @Test
    void deleteMenu() throws Exception {
        type("/garlabex create casa", "/garlabex create base", "/garlabex", "click 15");
        assertTrue(slot(10).startsWith("TNT base"));
        // After a delete the delete menu opens again with the remaining homes.
        assertEquals(List.of("Home base deletada com sucesso!"), type("click 10"));
        assertEquals("GARLABEX - Deletar Homes (1/1)", title());
        assertTrue(slot(10).startsWith("TNT casa"));
        // Deleting the last home adds a second message and closes the menu instead of reopening
        // it.
        assertEquals(List.of("Home casa deletada com sucesso!", "Você não possui mais nenhuma home!"), type("click 10"));
        assertNull(title());
        assertFalse(read("homes.yml").contains("casa"));
        // Slot 49 of the delete menu returns to the main menu.
        type("/garlabex create casa", "/garlabex", "click 15", "click 49");
        assertEquals("GARLABEX - Menu Principal", title());
    }

    @Test
    void importFromEssentials() throws Exception {
        // Before the userdata folder exists the import is refused.
        assertEquals(List.of("EssentialsX não está disponível neste servidor!"), type("/garlabex import"));
        Path userdata = Files.createDirectories(Path.of("plugins", "Essentials", "userdata"));
        // The file is named by the player's UUID and holds five homes: casa clashes with an
        // existing home, sumido names a world the server lacks, and the other three are valid.
        Files.writeString(userdata.resolve(player.getUniqueId() + ".yml"), String.join("\n", "homes:",
                "  casa: {world: world, x: 1.0, y: 64.0, z: 1.0, yaw: 0.0, pitch: 0.0}",
                "  fazenda: {world: world_nether, x: 40.0, y: 70.0, z: -40.0, yaw: 90.0, pitch: 10.0}",
                "  sumido: {world: mundo_antigo, x: 0, y: 64, z: 0}",
                "  mina: {world: world, x: 100, y: 20, z: 100}",
                "  longe: {world: world_the_end, x: 900, y: 64, z: 900}", ""));
        // Before the import the player holds casa in the spawn chunk and base at world (200, 200),
        // 2 of 3 chunks.
        type("/garlabex create casa", "move world 200 64 200", "/garlabex create base");
        // fazenda takes the third chunk in the nether, casa and sumido are ignored, and mina and
        // longe would each need a fourth chunk, giving 1, 2 and 2.
        assertEquals(List.of("Verificando homes do EssentialsX...", "Encontradas 5 homes no EssentialsX. Importando...",
                "Importação concluída!", "Homes importadas: 1", "Homes ignoradas: 2",
                "(Homes já existentes ou com mundos inválidos)", "Homes ignoradas por limite: 2"), type("/garlabex import"));
        // fazenda keeps its nether world and coordinates after import.
        assertTrue(type("/garlabex list").contains("• fazenda - world_nether (40.0, 70.0, -40.0)"));
    }

    @Test
    void reloadConfig() throws Exception {
        type("grant garlabex.reload");
        // The config is replaced by a file with one key only.
        writeConfig("home-limits:\n  default-limit: 7\n");
        assertEquals(List.of("Config do GARLABEX recarregada.", "Seu limite atual: 7 chunks."), type("/garlabex reload"));
        // Keys missing from the rewritten file, such as count-mode, are filled back from the
        // defaults on reload.
        assertTrue(read("config.yml").contains("count-mode: chunks"), "defaults copied back");
    }

    @Test
    void helpAndTabCompletion() {
        List<String> help = type("/garlabex help");
        // An unknown subcommand answers with the same help text.
        assertEquals(help, type("/garlabex qualquer"));
        assertFalse(help.contains("/garlabex reload - Recarregar a config"));
        // The reload line appears only once the player is op.
        assertTrue(type("op", "/garlabex help").contains("/garlabex reload - Recarregar a config"));
        type("/garlabex create casa", "/garlabex create Caverna", "/garlabex create base");
        // A tab line prints the completions for the rest of the line to the log; a trailing space
        // asks for the next argument.
        type("tab /garlabex ", "tab /garlabex tp c", "tab /garlabex del b");
        // tp c matches casa and Caverna regardless of case, del b only base, and reload is offered
        // because the player is op.
        assertEquals(List.of("tab: [create, delete, list, tp, gui, import, help, reload]", "tab: [casa, Caverna]", "tab: [base]"),
                printedSince(server.getPrinted().size() - 3));
    }

    @Test
    void consoleOnGarlabex() {
        // Without a slash the line runs from the console, which gets the players-only refusal.
        type("garlabex list");
        assertEquals("console <- Este comando só pode ser usado por jogadores!", server.getPrinted().get(server.getPrinted().size() - 1));
    }

    @Test
    void createPublicHome() throws Exception {
        // Creating public homes needs permission, which op gives below.
        assertEquals(List.of("Voce nao tem permissao para criar homes publicas."), type("/publichomes create spawn"));
        type("op");
        assertEquals(List.of("Home publica spawn criada com sucesso!", "Acesso: /publichomes spawn"), type("/publichomes create spawn"));
        assertTrue(read("public-homes.yml").contains("name: spawn"));
        // criar is another name for create, and names clash regardless of case, so SPAWN hits
        // spawn.
        assertEquals(List.of("Ja existe uma home publica com esse nome."), type("/publichomes criar SPAWN"));
        // nome_grande_demais has 18 characters, over the 16 allowed.
        assertEquals(List.of("O nome deve ter ate 16 caracteres e usar apenas letras, numeros e underscore."),
                type("/publichomes create nome_grande_demais"));
    }

    @Test
    void listPublicHomes() {
        type("op", "/publichomes create spawn", "move world 50 64 50", "/publichomes create Loja");
        assertEquals(List.of("=== Homes Publicas ===", "- Loja - use /publichomes Loja", "- spawn - use /publichomes spawn",
                "Total: 2 homes publicas"), type("/publichomes list"));
        int from = server.getPrinted().size();
        // The console's replies go to the log, so index 3 is the total after the header and two
        // entries.
        type("publichomes listar");
        assertEquals("console <- Total: 2 homes publicas", printedSince(from).get(3));
    }

    @Test
    void teleportToPublicHome() {
        // Loja is saved in the nether and the player returns to world before teleporting.
        type("op", "move world_nether 8 70 8", "/publichomes create Loja", "move world 0 64 0");
        // A name as the first argument teleports directly, matched regardless of case.
        assertEquals(List.of("Teleportado para a home publica Loja!"), type("/publichomes loja"));
        assertEquals("world_nether", player.getLocation().getWorld().getName());
        // The player moves away again so the second teleport is checked on its own.
        type("move world 0 64 0");
        assertEquals(List.of("Teleportado para a home publica Loja!"), type("/publichomes tp Loja"));
        // z 8.0 is the saved coordinate as typed, not shifted to a block centre.
        assertEquals(8.0, player.getLocation().getZ());
        assertEquals(List.of("Home publica nao encontrada."), type("/publichomes nada"));
    }

    @Test
    void publicHomeInfo() {
        type("op", "move world 10 65 -30", "/publichomes create Loja");
        List<String> info = type("/publichomes info loja");
        assertEquals(List.of("=== Home Publica: Loja ===", "Criada por: Steve", "Mundo: world", "Localizacao: 10.0, 65.0, -30.0"),
                info.subList(0, 4));
        // The fifth line carries the creation time as day/month/year hour:minute, checked by
        // pattern since the clock varies.
        assertTrue(info.get(4).matches("Criada em: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
    }

    @Test
    void deletePublicHome() throws Exception {
        type("op", "/publichomes create spawn", "/publichomes create Loja");
        int from = server.getPrinted().size();
        // The console may delete, and its reply reaches the log with the console prefix.
        type("publichomes delete spawn");
        assertEquals(List.of("console <- Home publica spawn deletada com sucesso!"), printedSince(from));
        assertFalse(read("public-homes.yml").contains("spawn"));
        // remove matches Loja regardless of case, and the reply repeats the name as typed.
        assertEquals(List.of("Home publica loja deletada com sucesso!"), type("/publichomes remove loja"));
        assertEquals(List.of("Nenhuma home publica foi criada ainda."), type("/publichomes list"));
    }

    @Test
    void publicHelpAndTabCompletion() {
        // A non-op sees four help lines; op sees seven, three more.
        assertEquals(4, type("/publichomes help").size());
        type("op", "/publichomes create spawn", "/publichomes create Loja");
        assertEquals(7, type("/publichomes ajuda").size());
        type("tab /publichomes ", "tab /publichomes info s");
        // For an op, first-argument completion mixes subcommands and public home names, with
        // create, delete and info after the names; info s suggests only spawn.
        assertEquals(List.of("tab: [list, tp, help, Loja, spawn, create, delete, info]", "tab: [spawn]"),
                printedSince(server.getPrinted().size() - 2));
    }

    @Test
    void homesSurviveRestart() throws Exception {
        type("op", "move world_the_end 12.5 80 -7.25", "/garlabex create casa", "/publichomes create spawn");
        List<String> info = type("/publichomes info spawn");
        restart();
        // The rebooted server has a new player object, so op is typed again.
        type("op");
        // The list rounds -7.25 to one decimal, -7.3.
        assertEquals("• casa - world_the_end (12.5, 80.0, -7.3)", type("/garlabex list").get(1));
        // Info after restart matches exactly, including the saved creation time.
        assertEquals(info, type("/publichomes info spawn"));
        type("/garlabex tp casa");
        // The teleport lands on -7.25, so the file kept the full value and only the list rounds.
        assertEquals(-7.25, player.getLocation().getZ());
    }
}

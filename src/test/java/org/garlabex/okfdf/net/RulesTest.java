/*
 * Checks the home name rules and the limit rules: chunk mode counts distinct chunks per world,
 * home mode counts homes, and permission tiers, the bypass permission and the enabled switch set
 * the limit. limitAfterReload rewrites config.yml when given a text, reloads it and returns the
 * limit line, so one test can switch settings several times.
 */
package org.garlabex.okfdf.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: home names and home limits. */
class RulesTest extends ServerTest {

    @Test
    void homeNameRules() {
        // With no name the player gets the chat prompt and the usage line.
        assertEquals(List.of("Digite o nome da home:", "Use: /garlabex create <nome>"), type("/garlabex create"));
        // Seventeen characters, one over the maximum.
        assertEquals(List.of("O nome da home deve ter no máximo 16 caracteres!"), type("/garlabex create abcdefghijklmnopq"));
        // A hyphen is outside letters, digits and underscore.
        assertEquals(List.of("O nome da home só pode conter letras, números e underscore!"), type("/garlabex create casa-nova"));
        assertEquals("Home Casa_16_letras__ criada com sucesso!", type("/garlabex create Casa_16_letras__").get(0));
        // The duplicate check ignores case.
        assertEquals(List.of("Você já possui uma home com esse nome!"), type("/garlabex create CASA_16_LETRAS__"));
    }

    @Test
    void chunkModeCountsDistinctChunks() {
        // Traced by floor(x/16) and floor(z/16): a at spawn and b at 15.9 share world chunk (0,0),
        // c at -0.5 is world (-1,-1), and d is nether (0,0), a separate chunk; that is 3 of 3, and
        // 40,40 would be world (2,2).
        type("/garlabex create a", "move world 15.9 64 15.9", "/garlabex create b", "move world -0.5 64 -0.5", "/garlabex create c",
                "move world_nether 0.5 64 0.5", "/garlabex create d", "move world 40 64 40");
        assertEquals(List.of("Voce atingiu o limite de 3 chunks para seu cargo.",
                "Uso atual: 3/3. Criar aqui ficaria: 4/3.",
                "Para aumentar, conceda um cargo/permissao maior pelo LuckPerms."), type("/garlabex create e"));
        // -16 and -0.1 both fall in chunk -1, the one c already uses, so f adds no chunk and
        // passes at the limit.
        assertEquals("Home f criada com sucesso!", type("move world -16 64 -0.1", "/garlabex create f").get(0));
    }

    @Test
    void homeModeCountsHomes() throws Exception {
        // In homes mode the unit in the message changes to homes.
        assertEquals("Seu limite atual: 2 homes.", limitAfterReload("home-limits:\n  count-mode: homes\n  default-limit: 2\n"));
        type("/garlabex create a", "/garlabex create b");
        assertEquals(List.of("Voce atingiu o limite de 2 homes para seu cargo.", "Uso atual: 2/2. Criar aqui ficaria: 3/2."),
                type("/garlabex create c").subList(0, 2));
    }

    @Test
    void permissionTiers() throws Exception {
        type("grant garlabex.limit.vip");
        // With no config change, vip gives 5.
        assertEquals("Seu limite atual: 5 chunks.", limitAfterReload(null));
        type("grant garlabex.limit.mvp");
        // Holding both vip and mvp the player gets 10.
        assertEquals("Seu limite atual: 10 chunks.", limitAfterReload(null));
        // A tier limit of -1 is shown as unlimited.
        assertEquals("Seu limite atual: ilimitado chunks.",
                limitAfterReload("home-limits:\n  permission-limits:\n    vip:\n      permission: garlabex.limit.vip\n      limit: -1\n"));
    }

    @Test
    void bypassAndDisabledAreUnlimited() throws Exception {
        type("grant garlabex.limit.bypass");
        assertEquals("Seu limite atual: ilimitado chunks.", limitAfterReload(null));
        // With the bypass key blanked the same player is back to the default 3.
        assertEquals("Seu limite atual: 3 chunks.", limitAfterReload("home-limits:\n  bypass-permission: ''\n"));
        // enabled: false switches limits off altogether.
        assertEquals("Seu limite atual: ilimitado chunks.", limitAfterReload("home-limits:\n  enabled: false\n  bypass-permission: ''\n"));
        // a to d go to four distinct chunks, one past the default 3, yet d is created.
        type("move world 100 64 100", "/garlabex create a", "move world 200 64 200", "/garlabex create b",
                "move world 300 64 300", "/garlabex create c", "move world 400 64 400");
        assertEquals("Home d criada com sucesso!", type("/garlabex create d").get(0));
    }

    /** Writes config.yml (when given), reloads it and returns the limit the player is told. */
    private String limitAfterReload(String config) throws Exception {
        if (config != null) {
            writeConfig(config);
        }
        // The first reply is the reload notice, so index 1 is the limit line.
        return type("grant garlabex.reload", "/garlabex reload").get(1);
    }
}

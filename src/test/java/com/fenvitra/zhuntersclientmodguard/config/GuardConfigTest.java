/*
 * Checks GuardConfig.load against the file at FILE: a missing file gets written with the defaults,
 * null lists become empty, blank kick messages fall back to default texts, and text that is not
 * JSON gives the defaults. The file is deleted after each test so no test sees another's.
 */
package com.fenvitra.zhuntersclientmodguard.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

final class GuardConfigTest {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Path.of("config", "zhunters-client-mod-guard.json");

    @AfterEach
    void removeFile() throws Exception {
        Files.deleteIfExists(FILE);
    }

    @Test
    void firstLoadWritesTheDefaults() throws Exception {
        Files.deleteIfExists(FILE);
        GuardConfig.load();
        // Exact text match, so the saved file must use the same pretty-printed Gson layout.
        assertEquals(GSON.toJson(new GuardConfig()), Files.readString(FILE));
    }

    @Test
    void nullListsAndBlankMessagesGetDefaults() throws Exception {
        Files.createDirectories(FILE.getParent());
        // One space counts as blank, just like the empty string.
        Files.writeString(FILE, "{\"blockedModIds\":null,\"blockedNameKeywords\":null,\"blockedKickMessage\":\" \",\"missingGuardKickMessage\":\"\"}");
        GuardConfig config = GuardConfig.load();
        assertEquals(List.of(), config.blockedModIds);
        assertEquals(List.of(), config.blockedNameKeywords);
        assertEquals("Mods de mapa/minimapa ou auxiliares de mapas do tesouro não são permitidos.", config.blockedKickMessage);
        assertEquals("O zHunters Client Mod Guard é obrigatório no cliente.", config.missingGuardKickMessage);
    }

    @Test
    void fileThatIsNotJsonGivesTheDefaults() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{ not json");
        // Comparing both as JSON checks every serialized field without relying on GuardConfig
        // having equals.
        assertEquals(GSON.toJson(new GuardConfig()), GSON.toJson(GuardConfig.load()));
    }
}

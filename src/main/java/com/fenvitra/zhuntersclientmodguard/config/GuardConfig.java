/*
 * Holds the guard's settings and stores them as pretty-printed JSON in the Fabric config
 * directory. When the file is absent, load writes the defaults and returns them. Otherwise it
 * reads the file with Gson and passes the result through sanitize, so the lists and kick messages
 * are never null. Any I/O or parse failure is logged and falls back to in-memory defaults without
 * rewriting the file.
 */
package com.fenvitra.zhuntersclientmodguard.config;

import com.fenvitra.zhuntersclientmodguard.ZHuntersClientModGuard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class GuardConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so the file location is fixed for the whole process.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("zhunters-client-mod-guard.json");

    public boolean enabled = true;
    public boolean requireGuardOnClient = true;
    public boolean enforceOnDedicatedServers = true;
    public boolean enforceOnSingleplayer = true;
    public boolean logBlockedMods = true;
    public boolean logAllClientMods = false;

    public String blockedKickMessage =
            "Mods de mapa/minimapa ou auxiliares de mapas do tesouro não são permitidos. Remova os mods listados e tente novamente.";

    public String missingGuardKickMessage =
            "O zHunters Client Mod Guard é obrigatório no cliente para entrar neste servidor.";

    /**
     * Compared by exact equality against client mod ids, after both sides are lowercased (and
     * these entries trimmed) in GuardNetworking, so case does not matter but substrings do not
     * match.
     */
    public List<String> blockedModIds = new ArrayList<>(List.of(
            "journeymap",
            "xaerominimap",
            "xaeroworldmap",
            "voxelmap",
            "antiqueatlas",
            "antique_atlas",
            "mapfrontiers",
            "map_atlases",
            "mapatlases",
            "mapdistancefix",
            "treasuredistance",
            "treasure_map_tweaks",
            "treasuremaptweaks"
    ));

    /**
     * Each keyword is tested as a lowercase substring of the reported mod name. Both straight and
     * curly apostrophe spellings are listed because a plain substring test treats them as
     * different characters.
     */
    public List<String> blockedNameKeywords = new ArrayList<>(List.of(
            "journeymap",
            "xaero's minimap",
            "xaero’s minimap",
            "xaero's world map",
            "xaero’s world map",
            "voxelmap",
            "voxel map",
            "antique atlas",
            "map frontiers",
            "map atlases",
            "map distance fix",
            "better treasure map",
            "treasure distance",
            "treasure map tweaks"
    ));

    public static GuardConfig load() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());

            if (Files.notExists(CONFIG_PATH)) {
                GuardConfig defaults = new GuardConfig();
                save(defaults);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson returns null for an empty file. Fields absent from the JSON keep the values
                // from the field initializers, while an explicit JSON null is left for sanitize to
                // replace.
                GuardConfig config = GSON.fromJson(reader, GuardConfig.class);
                if (config == null) {
                    config = new GuardConfig();
                }
                config.sanitize();
                return config;
            }
        } catch (Exception exception) {
            // Also covers a failure to create the directory. The unreadable file is left in place,
            // so the next load hits the same error.
            ZHuntersClientModGuard.LOGGER.error("Não foi possível ler {}; usando a configuração padrão: {}", CONFIG_PATH, exception.getMessage());
            return new GuardConfig();
        }
    }

    /**
     * Overwrites the whole file. An IOException propagates to the caller; inside load it is caught
     * by the outer handler.
     */
    public static void save(GuardConfig config) throws IOException {
        Files.createDirectories(CONFIG_PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(config, writer);
        }
    }

    /**
     * Replaces null lists with empty ones and substitutes shorter built-in messages for null or
     * blank kick messages, so later code can use them without null checks.
     */
    private void sanitize() {
        if (blockedModIds == null) {
            blockedModIds = new ArrayList<>();
        }
        if (blockedNameKeywords == null) {
            blockedNameKeywords = new ArrayList<>();
        }
        if (blockedKickMessage == null || blockedKickMessage.isBlank()) {
            blockedKickMessage = "Mods de mapa/minimapa ou auxiliares de mapas do tesouro não são permitidos.";
        }
        if (missingGuardKickMessage == null || missingGuardKickMessage.isBlank()) {
            missingGuardKickMessage = "O zHunters Client Mod Guard é obrigatório no cliente.";
        }
    }
}

/*
 * Server side of the login check. register installs a receiver for REQUEST_ID replies and, during
 * each login's query phase, sends a request carrying PROTOCOL_VERSION when shouldEnforce allows
 * it. The reply handler disconnects a client in four cases: it did not understand the query and
 * the guard is required, it sent a malformed or oversized list, it uses another protocol version,
 * or its sorted mod list matches configured blocked ids or name keywords. In the last case the
 * matches are listed. Settings come from getConfig, which returns the cached instance.
 */
package com.fenvitra.zhuntersclientmodguard.network;

import com.fenvitra.zhuntersclientmodguard.ZHuntersClientModGuard;
import com.fenvitra.zhuntersclientmodguard.config.GuardConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

public final class GuardNetworking {
    /**
     * Sent in the request and expected back as the first value of the reply; a mismatch gets its
     * own disconnect message.
     */
    public static final int PROTOCOL_VERSION = 2;
    public static final class_2960 REQUEST_ID = new class_2960(ZHuntersClientModGuard.MOD_ID, "request_mod_list");

    /**
     * MAX_MODS is checked before the list is allocated; MAX_STRING is passed as the length limit
     * to each string read.
     */
    private static final int MAX_MODS = 4096;
    private static final int MAX_STRING = 512;

    private GuardNetworking() {
    }

    public static void register() {
        ServerLoginNetworking.registerGlobalReceiver(REQUEST_ID, GuardNetworking::handleLoginResponse);

        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) -> {
            // When enforcement is off no query is sent for that login.
            if (!shouldEnforce(server)) {
                return;
            }

            class_2540 request = PacketByteBufs.create();
            request.method_10804(PROTOCOL_VERSION);
            sender.sendPacket(REQUEST_ID, request);
        });
    }

    private static void handleLoginResponse(
            MinecraftServer server,
            class_3248 handler,
            boolean understood,
            class_2540 buf,
            ServerLoginNetworking.LoginSynchronizer synchronizer,
            PacketSender responseSender
    ) {
        // Repeats the query-time test, so a reply is ignored whenever enforcement is off.
        if (!shouldEnforce(server)) {
            return;
        }

        GuardConfig config = ZHuntersClientModGuard.getConfig();
        // A fixed placeholder, so log lines do not name the player.
        String playerName = "cliente";

        // False when the client has no receiver for REQUEST_ID. If requireGuardOnClient is off,
        // such clients pass without any mod check.
        if (!understood) {
            if (config.requireGuardOnClient) {
                ZHuntersClientModGuard.LOGGER.warn("{} tentou entrar sem o zHunters Client Mod Guard no cliente.", playerName);
                handler.method_14380(class_2561.method_43470(config.missingGuardKickMessage));
            }
            return;
        }

        ClientResponse response;
        // Any read failure, such as a count outside 0..MAX_MODS or a failing string read, becomes
        // a generic disconnect instead of an escaping exception.
        try {
            response = readResponse(buf);
        } catch (Exception exception) {
            ZHuntersClientModGuard.LOGGER.warn("Resposta inválida do zHunters Client Mod Guard recebida de {}: {}", playerName, exception.getMessage());
            handler.method_14380(class_2561.method_43470("Resposta inválida do zHunters Client Mod Guard."));
            return;
        }

        if (response.protocol != PROTOCOL_VERSION) {
            handler.method_14380(class_2561.method_43470("Versão incompatível do zHunters Client Mod Guard. Atualize o mod do cliente para a mesma versão do servidor."));
            return;
        }

        // Sorted again on the server rather than relying on the client's order; this fixes the
        // order of both the full log and the kick list.
        List<ClientModInfo> sortedMods = response.mods.stream()
                .sorted(Comparator.comparing(ClientModInfo::id, String.CASE_INSENSITIVE_ORDER))
                .toList();

        if (config.logAllClientMods) {
            String all = sortedMods.stream()
                    .map(mod -> mod.id() + "=" + mod.version() + " (" + mod.name() + ")")
                    .collect(Collectors.joining(", "));
            ZHuntersClientModGuard.LOGGER.info("Mods reportados por {}: {}", playerName, all);
        }

        List<ClientModInfo> blocked = findBlockedMods(sortedMods, config);
        if (!blocked.isEmpty()) {
            // distinct collapses repeated name-and-id pairs. For example, two entries both shown
            // as "Foo [foo]" appear once.
            String blockedDisplay = blocked.stream()
                    .map(mod -> mod.name() + " [" + mod.id() + "]")
                    .distinct()
                    .collect(Collectors.joining(", "));

            if (config.logBlockedMods) {
                ZHuntersClientModGuard.LOGGER.warn("{} foi bloqueado por usar: {}", playerName, blockedDisplay);
            }

            // The blank line separates the configured message from the list, e.g.
            // "...\n\nDetectado(s): Foo [foo], Bar [bar]".
            String reason = config.blockedKickMessage + "\n\nDetectado(s): " + blockedDisplay;
            handler.method_14380(class_2561.method_43470(reason));
            return;
        }

        ZHuntersClientModGuard.LOGGER.info("{} passou pela verificação do Client Mod Guard ({} mods reportados).", playerName, sortedMods.size());
    }

    /**
     * Reads in the order the client writes: protocol, count, then id, name and version per mod.
     * The whole body must parse before the caller compares the protocol.
     */
    private static ClientResponse readResponse(class_2540 buf) {
        int protocol = buf.method_10816();
        int count = buf.method_10816();

        if (count < 0 || count > MAX_MODS) {
            throw new IllegalArgumentException("Quantidade de mods inválida: " + count);
        }

        List<ClientModInfo> mods = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String id = buf.method_10800(MAX_STRING);
            String name = buf.method_10800(MAX_STRING);
            String version = buf.method_10800(MAX_STRING);
            mods.add(new ClientModInfo(id, name, version));
        }

        return new ClientResponse(protocol, mods);
    }

    /**
     * Null and blank config entries are dropped, and the rest are lowercased and trimmed. A mod is
     * blocked when its lowercased id equals a blocked id, or its lowercased name contains any
     * keyword. For example, the name "Foo Map Atlases Addon" becomes "foo map atlases addon",
     * which contains the keyword "map atlases".
     */
    private static List<ClientModInfo> findBlockedMods(List<ClientModInfo> mods, GuardConfig config) {
        Set<String> blockedIds = config.blockedModIds.stream()
                .filter(value -> value != null && !value.isBlank())
                .map(value -> value.toLowerCase(Locale.ROOT).trim())
                .collect(Collectors.toCollection(HashSet::new));

        List<String> nameKeywords = config.blockedNameKeywords.stream()
                .filter(value -> value != null && !value.isBlank())
                .map(value -> value.toLowerCase(Locale.ROOT).trim())
                .toList();

        return mods.stream()
                .filter(mod -> {
                    // A null id or name becomes an empty string, which can match neither a blocked
                    // id nor a keyword, since blank entries were already removed.
                    String id = mod.id() == null ? "" : mod.id().toLowerCase(Locale.ROOT);
                    String name = mod.name() == null ? "" : mod.name().toLowerCase(Locale.ROOT);

                    if (blockedIds.contains(id)) {
                        return true;
                    }

                    for (String keyword : nameKeywords) {
                        if (name.contains(keyword)) {
                            return true;
                        }
                    }

                    return false;
                })
                .toList();
    }

    private static boolean shouldEnforce(MinecraftServer server) {
        GuardConfig config = ZHuntersClientModGuard.getConfig();
        if (!config.enabled) {
            return false;
        }
        // A true result from server.method_3816 selects the dedicated-server flag; false selects
        // the singleplayer flag.
        return server.method_3816() ? config.enforceOnDedicatedServers : config.enforceOnSingleplayer;
    }

    /**
     * Parsed reply, used only between readResponse and the checks in handleLoginResponse.
     */
    private record ClientResponse(int protocol, List<ClientModInfo> mods) {
    }
}

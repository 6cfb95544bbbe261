/*
 * Runs the guard's login check end to end in one process: the server entrypoint once, then before
 * each test four config flags on and the client entrypoint rerun. Each login makes a new
 * class_3248 that passes the query to the client receiver on REQUEST_ID, the mod's own or a
 * swapped-in one giving a handmade answer, and returns the kick text, null if let in.
 */
package com.fenvitra.zhuntersclientmodguard.network;

import com.fenvitra.zhuntersclientmodguard.ZHuntersClientModGuard;
import com.fenvitra.zhuntersclientmodguard.client.ZHuntersClientModGuardClient;
import com.fenvitra.zhuntersclientmodguard.config.GuardConfig;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

final class GuardNetworkingTest {
    private static final MinecraftServer DEDICATED = new MinecraftServer(true);

    private GuardConfig config;

    @BeforeAll
    static void startServer() {
        new ZHuntersClientModGuard().onInitialize();
    }

    @BeforeEach
    void startClient() {
        config = ZHuntersClientModGuard.getConfig();
        config.enabled = true;
        config.requireGuardOnClient = true;
        config.enforceOnDedicatedServers = true;
        config.enforceOnSingleplayer = true;
        // Rerun because tests replace or remove the receiver on REQUEST_ID.
        new ZHuntersClientModGuardClient().onInitializeClient();
    }

    @Test
    void clientAnswersInItsOwnProtocolWithItsModsSortedById() {
        // The request holds VarInt 7, yet the answer opens with the client's own PROTOCOL_VERSION.
        class_2540 answer = ClientLoginNetworking.RECEIVERS.get(GuardNetworking.REQUEST_ID)
                .receive(null, null, PacketByteBufs.create().method_10804(7), listener -> { }).join();
        assertEquals(GuardNetworking.PROTOCOL_VERSION, answer.method_10816());
        // Then the mod count: two fabric.mod.json files are on the test class path.
        assertEquals(2, answer.method_10816());
        // Each mod is id, name, version, sorted ignoring case: a case-sensitive compare would put
        // ZZ_Test first, as 'Z' (90) precedes 'z' (122).
        assertEquals(List.of("zhunters_client_mod_guard", "zHunters Client Mod Guard", "1.0.0", "ZZ_Test", "Test Mod", "0.1"),
                Stream.generate(() -> answer.method_10800(512)).limit(6).toList());
    }

    @Test
    void cleanClientIsLetIn() {
        assertNull(login(DEDICATED));
    }

    @Test
    void blockedIdOrNameIsKicked() {
        // Kick text is the configured message, a blank line, then each hit as name [id].
        assertEquals(config.blockedKickMessage + "\n\nDetectado(s): Xaero Mini [XaeroMinimap]",
                login(answer(1, "XaeroMinimap", "Xaero Mini", "1.0")));
        assertEquals(config.blockedKickMessage + "\n\nDetectado(s): VOXEL MAP Plus [vmp]",
                login(answer(1, "vmp", "VOXEL MAP Plus", "1.0")));
    }

    @Test
    void clientWithoutGuardIsKickedUnlessNotRequired() {
        // Without a receiver the handler stub answers not understood with an empty buffer.
        ClientLoginNetworking.RECEIVERS.remove(GuardNetworking.REQUEST_ID);
        assertEquals(config.missingGuardKickMessage, login(DEDICATED));
        config.requireGuardOnClient = false;
        assertNull(login(DEDICATED));
    }

    @Test
    void badAnswersAreKicked() {
        assertTrue(login(PacketByteBufs.create().method_10804(1).method_10804(0)).startsWith("Versão incompatível"));
        // A huge count with no strings, a 513-character id and an id-only mod must each give the
        // generic kick, not an exception.
        for (class_2540 answer : List.of(answer(Integer.MAX_VALUE), answer(1, "x".repeat(513), "n", "v"), answer(1, "id"))) {
            assertEquals("Resposta inválida do zHunters Client Mod Guard.", login(answer));
        }
    }

    @Test
    void noQueryWhereTheGuardDoesNotApply() {
        // Fails the test if any of the three cases below sends the query.
        ClientLoginNetworking.registerGlobalReceiver(GuardNetworking.REQUEST_ID, (client, handler, buf, adder) -> fail("query sent"));
        config.enabled = false;
        assertNull(login(DEDICATED));
        config.enabled = true;
        config.enforceOnDedicatedServers = false;
        assertNull(login(DEDICATED));
        config.enforceOnDedicatedServers = true;
        config.enforceOnSingleplayer = false;
        assertNull(login(new MinecraftServer(false)));
    }

    /**
     * Count and strings are written independently, so they can disagree, as the bad-answer test
     * needs.
     */
    private static class_2540 answer(int count, String... strings) {
        class_2540 buf = PacketByteBufs.create().method_10804(GuardNetworking.PROTOCOL_VERSION).method_10804(count);
        Stream.of(strings).forEach(buf::method_10814);
        return buf;
    }

    private static String login(class_2540 answer) {
        // startClient restores the real receiver before the next test.
        ClientLoginNetworking.registerGlobalReceiver(GuardNetworking.REQUEST_ID, (client, handler, buf, adder) -> CompletableFuture.completedFuture(answer));
        return login(DEDICATED);
    }

    private static String login(MinecraftServer server) {
        class_2561 reason = new class_3248().login(server);
        return reason == null ? null : reason.text();
    }
}

/*
 * Client side of the login handshake. At startup it takes a snapshot of every loaded mod as id,
 * name and version, sorted case-insensitively by id. It then answers the server's query on
 * REQUEST_ID with that snapshot. The reply is the protocol version, then the mod count, then the
 * id, name and version strings for each mod. This layout must match the order in which
 * GuardNetworking.readResponse reads it.
 */
package com.fenvitra.zhuntersclientmodguard.client;

import com.fenvitra.zhuntersclientmodguard.network.ClientModInfo;
import com.fenvitra.zhuntersclientmodguard.network.GuardNetworking;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;

@Environment(EnvType.CLIENT)
public final class ZHuntersClientModGuardClient implements ClientModInitializer {
    /**
     * Empty until onInitializeClient runs, so a query answered before then would report zero mods.
     */
    private static List<ClientModInfo> clientMods = List.of();

    @Override
    public void onInitializeClient() {
        clientMods = FabricLoader.getInstance()
                .getAllMods()
                .stream()
                .map(mod -> new ClientModInfo(
                        mod.getMetadata().getId(),
                        mod.getMetadata().getName(),
                        mod.getMetadata().getVersion().getFriendlyString()
                ))
                .sorted(Comparator.comparing(ClientModInfo::id, String.CASE_INSENSITIVE_ORDER))
                .toList();

        ClientLoginNetworking.registerGlobalReceiver(
                GuardNetworking.REQUEST_ID,
                (client, handler, buf, listenerAdder) -> {
                    // Consumes the server's protocol value without checking it; compatibility is
                    // judged on the server from the version written next.
                    buf.method_10816();
                    class_2540 response = PacketByteBufs.create();
                    response.method_10804(GuardNetworking.PROTOCOL_VERSION);
                    response.method_10804(clientMods.size());

                    for (ClientModInfo mod : clientMods) {
                        response.method_10814(mod.id());
                        response.method_10814(mod.name());
                        response.method_10814(mod.version());
                    }

                    return CompletableFuture.completedFuture(response);
                }
        );
    }
}

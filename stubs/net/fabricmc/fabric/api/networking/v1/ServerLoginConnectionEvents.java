// Stand-in for Fabric API's ServerLoginConnectionEvents: QUERY_START fires when a client's login reaches its query phase.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

public final class ServerLoginConnectionEvents {
    public static final Event<QueryStart> QUERY_START = new Event<>(listeners -> (handler, server, sender, synchronizer) -> {
        for (QueryStart listener : listeners) {
            listener.onLoginStart(handler, server, sender, synchronizer);
        }
    });

    private ServerLoginConnectionEvents() {
    }

    public interface QueryStart {
        void onLoginStart(
                class_3248 handler,
                MinecraftServer server,
                PacketSender sender,
                ServerLoginNetworking.LoginSynchronizer synchronizer
        );
    }
}

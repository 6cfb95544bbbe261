// Stand-in for Fabric API's ServerLoginNetworking: keeps the server's login query receivers by channel.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

public final class ServerLoginNetworking {
    public static final Map<class_2960, LoginQueryResponseHandler> RECEIVERS = new HashMap<>();

    private ServerLoginNetworking() {
    }

    public static void registerGlobalReceiver(class_2960 channel, LoginQueryResponseHandler handler) {
        // Replaces an existing receiver, unlike Fabric API, which keeps it and returns false.
        RECEIVERS.put(channel, handler);
    }

    public interface LoginQueryResponseHandler {
        void receive(
                MinecraftServer server,
                class_3248 handler,
                boolean understood,
                class_2540 buf,
                LoginSynchronizer synchronizer,
                PacketSender responseSender
        );
    }

    public interface LoginSynchronizer {
    }
}

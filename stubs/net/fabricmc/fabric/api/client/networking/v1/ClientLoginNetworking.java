// Stand-in for Fabric API's ClientLoginNetworking: keeps the client's login query receivers by channel.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class ClientLoginNetworking {
    public static final Map<class_2960, LoginQueryRequestHandler> RECEIVERS = new HashMap<>();

    private ClientLoginNetworking() {
    }

    public static void registerGlobalReceiver(class_2960 channel, LoginQueryRequestHandler handler) {
        // Replaces an existing receiver, unlike Fabric API, which keeps it and returns false.
        RECEIVERS.put(channel, handler);
    }

    public interface LoginQueryRequestHandler {
        CompletableFuture<class_2540> receive(Object client, Object handler, class_2540 buf, Consumer<Object> listenerAdder);
    }
}

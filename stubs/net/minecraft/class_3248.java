// Stand-in for Minecraft's server login handler (class_3248): runs one client's login query phase in this process.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.server.MinecraftServer;

public final class class_3248 {
    private class_2561 disconnectReason;

    public void method_14380(class_2561 reason) {
        // Only stores the reason for login to return, unlike Minecraft, which sends a disconnect
        // packet and closes the connection.
        disconnectReason = reason;
    }

    public class_2561 login(MinecraftServer server) {
        List<Map.Entry<class_2960, class_2540>> queries = new ArrayList<>();
        PacketSender sender = (channel, buf) -> queries.add(Map.entry(channel, buf));
        ServerLoginNetworking.LoginSynchronizer synchronizer = new ServerLoginNetworking.LoginSynchronizer() {
        };
        ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(this, server, sender, synchronizer);

        for (int i = 0; i < queries.size() && disconnectReason == null; i++) {
            class_2960 channel = queries.get(i).getKey();
            ClientLoginNetworking.LoginQueryRequestHandler client = ClientLoginNetworking.RECEIVERS.get(channel);
            class_2540 answer = client == null
                    ? PacketByteBufs.create()
                    : client.receive(null, null, queries.get(i).getValue(), listener -> { }).join();
            ServerLoginNetworking.RECEIVERS.get(channel).receive(server, this, client != null, answer, synchronizer, sender);
        }
        return disconnectReason;
    }
}

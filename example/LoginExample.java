// Stand-in for the game: starts the mod's entrypoints as Fabric Loader does, then logs one client in.
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

public final class LoginExample {
    private LoginExample() {
    }

    public static void main(String[] args) {
        List<String> options = List.of(args);
        // Runs every main entrypoint named in the fabric.mod.json files the loader stub found,
        // before any client one.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // --no-client-guard skips the client entrypoints, so the login below runs without whatever
        // they register.
        if (!options.contains("--no-client-guard")) {
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                    .forEach(ClientModInitializer::onInitializeClient);
        }

        // --singleplayer makes method_3816 return false; the handler returns null when nothing
        // disconnected the client.
        class_2561 reason = new class_3248().login(new MinecraftServer(!options.contains("--singleplayer")));
        System.out.println(reason == null ? "Login aceito: o cliente entrou no servidor." : "Desconectado: " + reason.text());
    }
}

// Stand-in for Minecraft's MinecraftServer: a dedicated or a singleplayer server.
package net.minecraft.server;

public final class MinecraftServer {
    private final boolean dedicated;

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public boolean method_3816() {
        return dedicated;
    }
}

// Plain stand-in of Minecraft's IntegratedServer for running Easy Mob Spawn Control here: the server inside the client (singleplayer).
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(long seed) {
        super(seed);
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}

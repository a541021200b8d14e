// Plain stand-in of Minecraft's DedicatedServer for running Easy Mob Spawn Control here: a server without a client.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(long seed) {
        super(seed);
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }
}

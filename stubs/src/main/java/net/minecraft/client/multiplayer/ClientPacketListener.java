// Plain stand-in of Minecraft's ClientPacketListener for running Easy Mob Spawn Control here: the client's connection, holding its advancements.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientAdvancements getAdvancements() {
        return advancements;
    }
}

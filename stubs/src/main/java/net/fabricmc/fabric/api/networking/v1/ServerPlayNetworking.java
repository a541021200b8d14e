// Plain stand-in of Fabric API's ServerPlayNetworking for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.loader.impl.Loopback;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().has(type)) throw new IllegalArgumentException(type + " has no serverbound payload type registered");
        return Loopback.SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Bytes go through the in-process loopback rather than the player's network connection, as
        // Fabric API uses.
        Loopback.toClient(player, PayloadTypeRegistry.clientboundPlay().encode(payload), payload.type());
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}

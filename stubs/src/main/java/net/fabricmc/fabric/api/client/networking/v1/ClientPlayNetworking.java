// Plain stand-in of Fabric API's ClientPlayNetworking for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.Loopback;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().has(type)) throw new IllegalArgumentException(type + " has no clientbound payload type registered");
        return Loopback.CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        // Fabric API throws when not in a game; this stub hands the encoded bytes to the loopback
        // regardless.
        Loopback.toServer(PayloadTypeRegistry.serverboundPlay().encode(payload), payload.type());
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}

// Plain stand-in of the game's network connection for running Easy Mob Spawn Control here: the one client and the
// server talk in-process; payloads travel encoded and are decoded and handed to the receivers on delivery.
package net.fabricmc.loader.impl;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Loopback {
    public static final Map<CustomPacketPayload.Type<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    public static final Map<CustomPacketPayload.Type<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();

    private record Packet(CustomPacketPayload.Type<?> type, ByteBuf data) {
    }

    private record ServerContext(MinecraftServer server, ServerPlayer player) implements ServerPlayNetworking.Context {
    }

    private record ClientContext(Minecraft client) implements ClientPlayNetworking.Context {
    }

    private static final Queue<Packet> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Packet> TO_CLIENT = new ArrayDeque<>();
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Minecraft client;

    private Loopback() {
    }

    public static void connect(MinecraftServer server, ServerPlayer player, Minecraft client) {
        Loopback.server = server;
        Loopback.player = player;
        Loopback.client = client;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    public static void disconnect() {
        connect(null, null, null);
    }

    public static boolean isConnected() {
        return player != null;
    }

    public static void toServer(ByteBuf data, CustomPacketPayload.Type<?> type) {
        if (player == null) throw new IllegalStateException("Cannot send " + type + ": not connected to a server");
        TO_SERVER.add(new Packet(type, data));
    }

    /** Payloads for a player who is not connected are dropped, as a closed connection would. */
    public static void toClient(ServerPlayer target, ByteBuf data, CustomPacketPayload.Type<?> type) {
        if (target != null && target == player) TO_CLIENT.add(new Packet(type, data));
    }

    /** Delivers what is queued now: first to the server, then to the client. Returns the number delivered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int deliver() {
        int count = 0;
        // Only packets already queued when this loop starts are delivered now, so a packet a
        // handler sends while answering waits for the next call, where the game would send it over
        // the connection at once.
        for (int n = TO_SERVER.size(); n > 0 && player != null; n--, count++) {
            Packet packet = TO_SERVER.poll();
            CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(packet.type, packet.data);
            ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(packet.type);
            if (handler == null) System.err.println("[loopback] server has no receiver for " + packet.type + "; dropped");
            else handler.receive(payload, new ServerContext(server, player));
        }
        for (int n = TO_CLIENT.size(); n > 0 && player != null; n--, count++) {
            Packet packet = TO_CLIENT.poll();
            CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(packet.type, packet.data);
            ClientPlayNetworking.PlayPayloadHandler handler = CLIENT_RECEIVERS.get(packet.type);
            if (handler == null) System.err.println("[loopback] client has no receiver for " + packet.type + "; dropped");
            else handler.receive(payload, new ClientContext(client));
        }
        return count;
    }
}

/*
 * Wires the mod's custom payloads into Fabric networking and offers thin send helpers for each
 * direction. registerServerReceivers registers the codecs of both serverbound and clientbound
 * types, which Fabric needs before it can encode or decode them. It then attaches a receiver to
 * each of the eight serverbound types; registerClientReceivers attaches one to each of the seven
 * clientbound types. Every receiver moves onto its side's game thread before acting: client
 * receivers pass the payload to the matching ClientHandler overload, and server receivers call the
 * payload's own handle method.
 */
package io.github.valtetor.easymobspawncontrol.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class FabricNetworkHandler {

    /**
     * Registers the client-side receivers for clientbound payloads.
     * MUST ONLY be called on the client!
     */
    public static void registerClientReceivers() {
        // Receivers are invoked off the game thread, so each one defers through
        // context.client().execute so that screens and the player are only touched on the client
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(OpenScreenPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(MobCountListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(DimensionsListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(StructureListPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(LootTableResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        // Both sync packets end up in ClientSyncStreams, so header handling and chunk reassembly
        // run on the client thread in the order the tasks were queued.
        ClientPlayNetworking.registerGlobalReceiver(SyncResponsePacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncChunkPacket.TYPE, (payload, context) -> {
            context.client().execute(() -> ClientHandler.handle(payload));
        });
    }

    /**
     * Registers all serverbound and clientbound payload types and the server-side receivers.
     */
    public static void registerServerReceivers() {
        // --- Serverbound (Client -> Server) ---
        PayloadTypeRegistry.serverboundPlay().register(ResetConfigPacket.TYPE, ResetConfigPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RemoveEntitiesPacket.TYPE, RemoveEntitiesPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MobCountListRequest.TYPE, MobCountListRequest.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DimensionsListRequest.TYPE, DimensionsListRequest.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StructureListRequest.TYPE, StructureListRequest.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LootTableRequestPacket.TYPE, LootTableRequestPacket.STREAM_CODEC);
        // SyncChunkUpPacket carries the upload chunks of a config save, which ClientSyncStreams
        // streams after the server accepts the save request.
        PayloadTypeRegistry.serverboundPlay().register(SyncRequestPacket.TYPE, SyncRequestPacket.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SyncChunkUpPacket.TYPE, SyncChunkUpPacket.STREAM_CODEC);

        // --- Clientbound (Server -> Client) ---
        PayloadTypeRegistry.clientboundPlay().register(MobCountListPacket.TYPE, MobCountListPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(DimensionsListPacket.TYPE, DimensionsListPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StructureListPacket.TYPE, StructureListPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LootTableResponsePacket.TYPE, LootTableResponsePacket.STREAM_CODEC);
        // OpenScreenPacket only travels to the client, where ClientHandler asks ModClient to open
        // the control GUI.
        PayloadTypeRegistry.clientboundPlay().register(OpenScreenPacket.TYPE, OpenScreenPacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncResponsePacket.TYPE, SyncResponsePacket.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncChunkPacket.TYPE, SyncChunkPacket.STREAM_CODEC);

        // --- Server-side receivers for serverbound packets ---
        ServerPlayNetworking.registerGlobalReceiver(ResetConfigPacket.TYPE, (payload, context) -> {
            // The context supplies the sending player and the server, which each payload's handle
            // method reads to check the sender and send its reply.
            context.server().execute(() -> payload.handle(context));
        });
        
        ServerPlayNetworking.registerGlobalReceiver(RemoveEntitiesPacket.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });

        ServerPlayNetworking.registerGlobalReceiver(MobCountListRequest.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });

        ServerPlayNetworking.registerGlobalReceiver(DimensionsListRequest.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });


        ServerPlayNetworking.registerGlobalReceiver(StructureListRequest.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });
        

        ServerPlayNetworking.registerGlobalReceiver(LootTableRequestPacket.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });

        ServerPlayNetworking.registerGlobalReceiver(SyncRequestPacket.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });

        ServerPlayNetworking.registerGlobalReceiver(SyncChunkUpPacket.TYPE, (payload, context) -> {
            context.server().execute(() -> payload.handle(context));
        });
    }

    /**
     * Server-side sender: Server -> Client
     */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload packet) {
        // Used by request handlers such as LootTableRequestPacket to answer the player who asked.
        ServerPlayNetworking.send(player, packet);
    }

    /**
     * Client-side sender: Client -> Server
     */
    public static void sendToServer(CustomPacketPayload packet) {
        // Client side only, like registerClientReceivers; ClientSyncStreams sends its fetch and
        // save requests and its upload chunks through here.
        ClientPlayNetworking.send(packet);
    }
}

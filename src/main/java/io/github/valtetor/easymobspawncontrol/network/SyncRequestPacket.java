/*
 * Asks the server to start a sync in one of two directions, FETCH (0) or SAVE (1), sent as a
 * var-int. On the server thread the handler checks permissions. A refused player gets a chat
 * message, and SyncServerStreams answers with a denial for that direction. Otherwise the request
 * goes to onFetchRequest or onSaveRequest.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record SyncRequestPacket(int direction) implements CustomPacketPayload {
    public static final int FETCH = 0;
    public static final int SAVE = 1;

    public static final CustomPacketPayload.Type<SyncRequestPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "sync_request"));
    public static final StreamCodec<ByteBuf, SyncRequestPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SyncRequestPacket::direction, SyncRequestPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer sender = context.player();
            // The server is read from the sender's level only when a sender exists, so a missing
            // player is never dereferenced.
            MinecraftServer server = sender == null ? null : sender.level().getServer();
            if (sender == null || server == null) return;

            if (PermissionUtil.hasNoPermissions(sender, server)) {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                // Besides the chat message, SyncServerStreams is asked to answer the refused
                // request for the same direction.
                SyncServerStreams.respondDenied(sender, direction);
                return;
            }

            // Any value other than FETCH counts as a save, not only SAVE; for example, a direction
            // of 7 calls onSaveRequest.
            if (direction == FETCH) SyncServerStreams.onFetchRequest(sender, server);
            else SyncServerStreams.onSaveRequest(sender);
        });
    }
}

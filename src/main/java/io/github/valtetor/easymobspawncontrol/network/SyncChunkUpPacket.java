/*
 * Carries one piece of an upload from a player to the server. It holds the transfer id, the
 * piece's index, its bytes, a flag that marks the final piece and a checksum. The handler passes
 * each piece straight to SyncServerStreams.onSaveChunk, which owns the reassembly.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record SyncChunkUpPacket(long transferId, int index, byte[] data, boolean last, long checksum) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncChunkUpPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "sync_chunk_up"));
    public static final StreamCodec<ByteBuf, SyncChunkUpPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_LONG, SyncChunkUpPacket::transferId,
                    ByteBufCodecs.VAR_INT, SyncChunkUpPacket::index,
                    ByteBufCodecs.BYTE_ARRAY, SyncChunkUpPacket::data,
                    ByteBufCodecs.BOOL, SyncChunkUpPacket::last,
                    ByteBufCodecs.VAR_LONG, SyncChunkUpPacket::checksum,
                    SyncChunkUpPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPlayNetworking.Context context) {
        ServerPlayer sender = context.player();
        // A piece that arrives without a player is dropped before it reaches SyncServerStreams.
        if (sender == null) return;

        SyncServerStreams.onSaveChunk(sender, this);
    }
}

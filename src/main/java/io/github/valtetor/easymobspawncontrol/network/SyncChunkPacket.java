/*
 * Carries one piece of a chunked transfer: a transfer id, the piece's index and its raw bytes.
 * They are encoded as a var-long, a var-int and a length-prefixed byte array, in that order.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncChunkPacket(long transferId, int index, byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncChunkPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "sync_chunk"));
    public static final StreamCodec<ByteBuf, SyncChunkPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_LONG, SyncChunkPacket::transferId,
                    ByteBufCodecs.VAR_INT, SyncChunkPacket::index,
                    ByteBufCodecs.BYTE_ARRAY, SyncChunkPacket::data,
                    SyncChunkPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

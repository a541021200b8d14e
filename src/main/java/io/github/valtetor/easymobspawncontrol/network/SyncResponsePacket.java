/*
 * Describes the result of a sync request: the transfer id, direction, number of pieces, total byte
 * length, checksum and whether it was allowed. All six fields are encoded in that order.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncResponsePacket(long transferId, int direction, int totalChunks, int totalBytes, long checksum, boolean allowed) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncResponsePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "sync_response"));
    public static final StreamCodec<ByteBuf, SyncResponsePacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_LONG, SyncResponsePacket::transferId,
                    ByteBufCodecs.VAR_INT, SyncResponsePacket::direction,
                    ByteBufCodecs.VAR_INT, SyncResponsePacket::totalChunks,
                    ByteBufCodecs.VAR_INT, SyncResponsePacket::totalBytes,
                    ByteBufCodecs.VAR_LONG, SyncResponsePacket::checksum,
                    ByteBufCodecs.BOOL, SyncResponsePacket::allowed,
                    SyncResponsePacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

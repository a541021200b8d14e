/*
 * Clientbound reply carrying dimension ids as strings; the codec writes them as a length-prefixed
 * list of UTF-8 strings and rebuilds the record from the decoded list.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DimensionsListPacket(List<String> dimensions) implements CustomPacketPayload {
    /**
     * Client and server match this payload by its namespaced id, so both sides must use the same
     * value.
     */
    public final static Type<DimensionsListPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "dimensions_list"));
    public final static StreamCodec<ByteBuf, DimensionsListPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
            DimensionsListPacket::dimensions,
            DimensionsListPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

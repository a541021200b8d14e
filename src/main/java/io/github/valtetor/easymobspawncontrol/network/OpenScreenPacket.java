/*
 * Defines a payload with no fields that acts only as a signal; its unit codec writes no bytes.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenScreenPacket() implements CustomPacketPayload {
    public static final Type<OpenScreenPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "open_screen"));

    /**
     * Every decode returns this one shared instance, which works because the record holds no
     * state.
     */
    public static final StreamCodec<ByteBuf, OpenScreenPacket> STREAM_CODEC = StreamCodec.unit(new OpenScreenPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

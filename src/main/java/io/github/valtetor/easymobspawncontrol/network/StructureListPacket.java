/*
 * Carries a list of structure id strings from the server to a player, written as a length-prefixed
 * list of UTF-8 strings.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StructureListPacket(List<String> structures) implements CustomPacketPayload {
    public static final Type<StructureListPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "structure_list"));
    public static final StreamCodec<ByteBuf, StructureListPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), StructureListPacket::structures,
            StructureListPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

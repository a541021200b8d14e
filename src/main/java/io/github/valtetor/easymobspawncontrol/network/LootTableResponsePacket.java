/*
 * Clientbound reply pairing a mob id with the item ids of its default drops; the codec writes the
 * id as a UTF-8 string followed by a length-prefixed string list, and decodes the fields in that
 * same order.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LootTableResponsePacket(String mobId, List<String> itemIds) implements CustomPacketPayload {
    public final static Type<LootTableResponsePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "loot_table_response"));
    /**
     * The field order given to composite fixes the wire layout, so both sides must share this
     * codec.
     */
    public final static StreamCodec<ByteBuf, LootTableResponsePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LootTableResponsePacket::mobId,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LootTableResponsePacket::itemIds,
            LootTableResponsePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries a radius and a map from mob id string to count as one custom payload. The codec writes
 * the radius as a var-int, then the map's string keys and var-int values, and decodes them into a
 * new map.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MobCountListPacket(int radius, Map<String, Integer> mobCounts) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MobCountListPacket> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "mob_count_list"));

    public static final StreamCodec<ByteBuf, MobCountListPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MobCountListPacket::radius,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), MobCountListPacket::mobCounts,
            MobCountListPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

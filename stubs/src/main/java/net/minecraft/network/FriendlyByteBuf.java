// Plain stand-in of Minecraft's FriendlyByteBuf for running Easy Mob Spawn Control here: only what the mod's old packets call.
package net.minecraft.network;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

/** A ByteBuf with the game's extra forms; every ByteBuf call goes to the wrapped buffer. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public String readUtf() {
        return ByteBufCodecs.STRING_UTF8.decode(this);
    }

    public FriendlyByteBuf writeUtf(String value) {
        ByteBufCodecs.STRING_UTF8.encode(this, value);
        return this;
    }

    /** A VarInt count, then key and value of each entry. */
    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keyReader,
                                    StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int count = ByteBufCodecs.VAR_INT.decode(this);
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            K key = keyReader.decode(this);
            map.put(key, valueReader.decode(this));
        }
        return map;
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keyWriter,
                                StreamEncoder<? super FriendlyByteBuf, V> valueWriter) {
        ByteBufCodecs.VAR_INT.encode(this, map.size());
        map.forEach((key, value) -> {
            keyWriter.encode(this, key);
            valueWriter.encode(this, value);
        });
    }
}

// Plain stand-in of Fabric API's PayloadTypeRegistry for running Easy Mob Spawn Control here: one registry per
// direction; the loopback encodes and decodes with the registered codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry("serverbound", 32767);
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry("clientbound", 1 << 20);

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> codecs = new HashMap<>();
    private final String side;
    private final int maxSize;

    private PayloadTypeRegistry(String side, int maxSize) {
        this.side = side;
        this.maxSize = maxSize;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Fabric API's register returns the type paired with its codec; this stub returns nothing and
     * only keeps the codec for the loopback to use.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException(type + " is already registered " + side);
    }

    // Stand-in only: used by the networking classes and the loopback.

    public boolean has(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public ByteBuf encode(CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) throw new IllegalArgumentException(payload.type() + " is not registered " + side);
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        if (buf.readableBytes() > maxSize) {
            throw new IllegalArgumentException("Payload " + payload.type() + " is " + buf.readableBytes() + " bytes, more than the " + side + " limit of " + maxSize);
        }
        return buf;
    }

    public CustomPacketPayload decode(CustomPacketPayload.Type<?> type, ByteBuf buf) {
        CustomPacketPayload payload = (CustomPacketPayload) codecs.get(type).decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + type + " left " + buf.readableBytes() + " bytes unread");
        return payload;
    }
}

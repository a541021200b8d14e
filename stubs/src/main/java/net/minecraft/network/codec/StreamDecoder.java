// Plain stand-in of Minecraft's StreamDecoder for running Easy Mob Spawn Control here.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}

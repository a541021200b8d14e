// Plain stand-in of Minecraft's StreamEncoder for running Easy Mob Spawn Control here.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}

package io.github.valtetor.easymobspawncontrol.network;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * encode writes this packet's payload into buf, and handle acts on it for the given player.
 */
public interface ModPacket {
    void encode(class_2540 buf);
    void handle(class_3222 player);
}

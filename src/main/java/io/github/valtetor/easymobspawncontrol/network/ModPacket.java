/*
 * Contract for mod packets: encode writes the packet into a buffer, and handle applies it for a
 * server player.
 */
package io.github.valtetor.easymobspawncontrol.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public interface ModPacket {
    void encode(FriendlyByteBuf buf);
    void handle(ServerPlayer player);
}

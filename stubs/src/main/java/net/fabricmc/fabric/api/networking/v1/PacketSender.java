// Plain stand-in of Fabric API's PacketSender for running Easy Mob Spawn Control here: sends over the in-process loopback.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}

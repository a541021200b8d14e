// Plain stand-in of Minecraft's LocalPlayer for running Easy Mob Spawn Control here: the client's player, keeping its chat.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Stand-in only: the messages shown in this client's chat, in order. */
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }
}

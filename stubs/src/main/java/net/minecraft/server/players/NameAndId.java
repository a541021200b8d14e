// Plain stand-in of Minecraft's NameAndId for running Easy Mob Spawn Control here: a player's profile.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
}

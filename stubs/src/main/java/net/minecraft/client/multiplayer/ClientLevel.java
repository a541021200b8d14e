// Plain stand-in of Minecraft's ClientLevel for running Easy Mob Spawn Control here: the client's copy of a dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, LevelData levelData, long seed) {
        super(dimension, registryAccess, levelData, true, seed);
    }
}

// Plain stand-in of Minecraft's ReadOnlyScoreInfo for running Easy Mob Spawn Control here: only the value.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}

// Plain stand-in of Minecraft's ScoreAccess for running Easy Mob Spawn Control here.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}

// Plain stand-in of Minecraft's ScoreHolder for running Easy Mob Spawn Control here: a name scores are kept under.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}

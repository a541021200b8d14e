// Plain stand-in of Minecraft's DifficultyInstance for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final long levelTime;
    private final long chunkInhabitedTime;
    private final float moonBrightness;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.levelTime = levelTime;
        this.chunkInhabitedTime = chunkInhabitedTime;
        this.moonBrightness = moonBrightness;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public long getLevelTime() {
        return levelTime;
    }

    public long getChunkInhabitedTime() {
        return chunkInhabitedTime;
    }

    public float getMoonBrightness() {
        return moonBrightness;
    }
}

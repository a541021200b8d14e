// Plain stand-in of Minecraft's Weighted for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.util.random;

public record Weighted<T>(T value, int weight) {
    public Weighted {
        if (weight < 0) throw new IllegalArgumentException("Weight should be >= 0");
    }
}

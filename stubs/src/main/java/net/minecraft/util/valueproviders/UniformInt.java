// Plain stand-in of Minecraft's UniformInt for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/**
 * Draws uniformly from [min, max] inclusive; of rejects max below min, like the game's class.
 */
public final class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) {
        return random.nextIntBetweenInclusive(min, max);
    }

    @Override
    public int minInclusive() {
        return min;
    }

    @Override
    public int maxInclusive() {
        return max;
    }

    @Override
    public String toString() {
        return "[" + min + "-" + max + "]";
    }
}

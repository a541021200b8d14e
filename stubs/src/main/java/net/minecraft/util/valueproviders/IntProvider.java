// Plain stand-in of Minecraft's IntProvider for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);

    public abstract int minInclusive();

    public abstract int maxInclusive();

    /** Equal providers of the same kind and range: the spawn pass finds a drawn spawn entry again by equality. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((IntProvider) o).minInclusive() == minInclusive()
                && ((IntProvider) o).maxInclusive() == maxInclusive();
    }

    @Override
    public int hashCode() {
        return 31 * minInclusive() + maxInclusive();
    }
}

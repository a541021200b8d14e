// Plain stand-in of Minecraft's IntProvider for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);

    public abstract int minInclusive();

    public abstract int maxInclusive();
}

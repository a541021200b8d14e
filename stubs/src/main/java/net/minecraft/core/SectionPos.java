// Plain stand-in of Minecraft's SectionPos for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}

// Plain stand-in of Minecraft's NBT Tag for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    Tag copy();

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Integer> asInt() {
        return Optional.empty();
    }
}

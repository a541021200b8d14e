// Plain stand-in of Minecraft's IntTag for running Easy Mob Spawn Control here: what CompoundTag.putInt stores.
package net.minecraft.nbt;

import java.util.Optional;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Optional<Integer> asInt() {
        return Optional.of(value);
    }
}

// Plain stand-in of Minecraft's DataComponentType for running Easy Mob Spawn Control here: a typed key.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Plain stand-in of Minecraft's EnvironmentAttribute for running Easy Mob Spawn Control here: a value the level
// works out for a position.
package net.minecraft.world.attribute;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EnvironmentAttribute<V> {
    private final BiFunction<Level, Vec3, V> value;

    public EnvironmentAttribute(BiFunction<Level, Vec3, V> value) {
        this.value = value;
    }

    V valueAt(Level level, Vec3 pos) {
        return value.apply(level, pos);
    }
}

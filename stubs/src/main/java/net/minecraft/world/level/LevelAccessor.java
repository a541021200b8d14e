// Plain stand-in of Minecraft's LevelAccessor for running Easy Mob Spawn Control here.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;

public interface LevelAccessor extends LevelReader {
    Difficulty getDifficulty();

    boolean addFreshEntity(Entity entity);
}

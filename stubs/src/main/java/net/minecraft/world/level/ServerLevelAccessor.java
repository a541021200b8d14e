// Plain stand-in of Minecraft's ServerLevelAccessor for running Easy Mob Spawn Control here.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    /** No entity here carries passengers, so this adds the entity alone. */
    default void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
    }
}

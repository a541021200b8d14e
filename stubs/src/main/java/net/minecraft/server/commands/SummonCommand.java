// Plain stand-in of Minecraft's SummonCommand for running Easy Mob Spawn Control here: the /summon spawn as a plain method.
package net.minecraft.server.commands;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class SummonCommand {
    /** Creates the entity at pos with the COMMAND reason, finishes a mob's spawn and adds it; null if not added. */
    @Nullable
    public static Entity createEntity(ServerLevel level, EntityType<?> type, Vec3 pos) {
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) return null;
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        return level.tryAddFreshEntityWithPassengers(entity) ? entity : null;
    }
}

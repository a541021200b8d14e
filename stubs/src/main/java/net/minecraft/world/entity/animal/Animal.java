// Plain stand-in of Minecraft's Animal for running Easy Mob Spawn Control here: breeding spawns a baby.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Animal extends PathfinderMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Nullable
    public Animal getBreedOffspring(ServerLevel level, Animal partner) {
        return getType().create(level, EntitySpawnReason.BREEDING) instanceof Animal child ? child : null;
    }

    /** The two parents make a baby at this one's place, as the game's breeding does. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        Animal child = getBreedOffspring(level, partner);
        if (child != null) {
            child.setBaby(true);
            child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
            level.addFreshEntityWithPassengers(child);
        }
    }
}

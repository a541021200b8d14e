// Plain stand-in of Minecraft's PathfinderMob for running Easy Mob Spawn Control here: the plain mob the stand-in
// uses for bats, squids, cod and villagers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Villagers (misc) stay; the others despawn like any mob. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return getType().getCategory() != MobCategory.MISC;
    }
}

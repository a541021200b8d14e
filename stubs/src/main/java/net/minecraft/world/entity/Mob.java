// Plain stand-in of Minecraft's Mob for running Easy Mob Spawn Control here: the spawn checks and despawn
// the mod's mixins hook, declared here with the game's signatures.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !noAi) {
            noActionTime++;
        }
    }

    /** The game's despawn rule: far from every player, or idle, away from them and unlucky. */
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
        } else if (!isPersistenceRequired() && !requiresCustomPersistence()) {
            Player player = level().getNearestPlayer(this, -1.0);
            if (player != null) {
                double distance = player.distanceToSqr(this);
                int despawn = getType().getCategory().getDespawnDistance();
                int noDespawn = getType().getCategory().getNoDespawnDistance();
                if (distance > (double) (despawn * despawn) && removeWhenFarAway(distance)) {
                    discard();
                }
                if (noActionTime > 600 && level().getRandom().nextInt(800) == 0
                        && distance > (double) (noDespawn * noDespawn) && removeWhenFarAway(distance)) {
                    discard();
                } else if (distance < (double) (noDespawn * noDespawn)) {
                    noActionTime = 0;
                }
            }
        } else {
            noActionTime = 0;
        }
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnReason, @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    /** Every spot of this blockless world is worth walking to. */
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason spawnReason) {
        return true;
    }

    /** Nothing obstructs: there are no liquids or blocks where mobs stand. */
    public boolean checkSpawnObstruction(LevelReader level) {
        return true;
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    public boolean isMaxGroupSizeReached(int size) {
        return false;
    }

    public boolean removeWhenFarAway(double distance) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }
}

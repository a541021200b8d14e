package io.github.valtetor.easymobspawncontrol;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;

/**
 * Per-mob spawn state: denial, extra-spawn and discard-check flags,
 * plus the spawn reason and difficulty recorded for the mob.
 */
public interface MobSpawnDeniedAccessor {

    /**
     * The mod-id prefix keeps these names apart from same-named methods on the implementing class.
     */
    boolean easy_mob_spawn_control$isSpawnDenied();

    void easy_mob_spawn_control$setSpawnDenied(boolean spawnDenied);


    boolean easy_mob_spawn_control$isExtraSpawned();

    void easy_mob_spawn_control$setExtraSpawned(boolean extraSpawned);


    boolean easy_mob_spawn_control$isDiscardChecked();

    void easy_mob_spawn_control$setDiscardChecked(boolean discardChecked);

    /**
     * Spawn reason and difficulty are stored per mob so later checks can use the values from when
     * it spawned.
     */
    EntitySpawnReason easy_mob_spawn_control$getSpawnReason();

    void easy_mob_spawn_control$setSpawnReason(EntitySpawnReason value);

    DifficultyInstance easy_mob_spawn_control$getDifficulty();

    void easy_mob_spawn_control$setDifficulty(DifficultyInstance value);
}

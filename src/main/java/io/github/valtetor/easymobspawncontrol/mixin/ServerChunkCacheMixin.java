/*
 * Works out the mob categories the server tries to spawn each tick whenever a spawn timing differs
 * from vanilla, using the level's game time and the shadowed spawn flags. Both settings are read
 * from Storage on every call, so a change takes effect on the next tick without a restart.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.Storage;

import java.util.List;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the misc screen's spawn timing to the categories tried each tick.
 */
@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {

    @Shadow @Final private ServerLevel level;

    @Shadow private boolean spawnEnemies;

    @Shadow private boolean spawnFriendlies;

    /**
     * Creatures are tried every creatureNaturalSpawnCheckTicks ticks (vanilla: 400), monsters in
     * the ticks where a new monsterSpawnInterval starts (vanilla: 1, every tick). With -1 and 1.0
     * vanilla decides.
     */
    @Inject(method = "getSpawningCategories", at = @At("HEAD"), cancellable = true)
    private void emsc$applySpawnTiming(NaturalSpawner.SpawnState state, CallbackInfoReturnable<List<MobCategory>> cir) {
        int creatureTicks = Storage.creatureNaturalSpawnCheckTicks;
        double monsterInterval = Storage.monsterSpawnInterval;
        if (creatureTicks == -1 && monsterInterval == 1.0) {
            return;
        }
        long time = level.getLevelData().getGameTime();
        // -1 falls back to vanilla's 400-tick period; with 100, persistent categories are tried at
        // game times 0, 100, 200 and so on.
        boolean spawnPersistent = time % (creatureTicks == -1 ? 400L : creatureTicks) == 0L;
        // True when time and time - 1 fall in different intervals. With 2.5, time 5 gives
        // floor(2.0) = 2 against floor(1.6) = 1, so monsters are tried; time 6 gives 2 against 2,
        // so they are not. With 1.0 every tick is true.
        boolean monsterTick = Math.floor(time / monsterInterval) != Math.floor((time - 1) / monsterInterval);
        // Friendlies pass through unchanged; the monster flag keeps the level's own spawnEnemies
        // setting and adds the interval on top.
        cir.setReturnValue(NaturalSpawner.getFilteredSpawningCategories(state, spawnFriendlies,
                spawnEnemies && monsterTick, spawnPersistent));
    }
}

/*
 * Adds per-mob state to Mob and hooks three spawn methods so that spawning follows the mod's bans
 * and spawn rules. The unique fields sit behind the MobSpawnDeniedAccessor getters and setters and
 * hold a mob's spawn reason, difficulty and its denied, extra-spawned and discard-checked flags.
 * None of the injected hooks here reads or writes those fields. finalizeSpawn passes the spawn
 * context to ServerEventsHandler. checkSpawnRules and checkSpawnObstruction are adjusted at
 * return: a ban at the mob's position forces false, and otherwise a matching spawn rule can decide
 * checkSpawnRules.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.MobSpawnDeniedAccessor;
import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobMixin implements MobSpawnDeniedAccessor {

    /**
     * All three flags start false for every mob and change only through the setters below.
     */
    @Unique private boolean easy_mob_spawn_control$spawnDenied = false;

    @Unique private boolean easy_mob_spawn_control$extraSpawned = false;

    @Unique private boolean easy_mob_spawn_control$discardChecked = false;

    /**
     * The spawn reason and difficulty start as null, so their getters return null for any mob
     * whose values were never set.
     */
    @Unique private net.minecraft.world.entity.EntitySpawnReason easy_mob_spawn_control$spawnReason = null;

    @Unique private net.minecraft.world.DifficultyInstance easy_mob_spawn_control$difficulty = null;

    @Override
    public net.minecraft.world.entity.EntitySpawnReason easy_mob_spawn_control$getSpawnReason() {
        return easy_mob_spawn_control$spawnReason;
    }

    @Override
    public void easy_mob_spawn_control$setSpawnReason(net.minecraft.world.entity.EntitySpawnReason reason) {
        this.easy_mob_spawn_control$spawnReason = reason;
    }

    @Override
    public net.minecraft.world.DifficultyInstance easy_mob_spawn_control$getDifficulty() {
        return easy_mob_spawn_control$difficulty;
    }

    @Override
    public void easy_mob_spawn_control$setDifficulty(net.minecraft.world.DifficultyInstance difficulty) {
        this.easy_mob_spawn_control$difficulty = difficulty;
    }

    @Override
    public boolean easy_mob_spawn_control$isSpawnDenied() {
        return easy_mob_spawn_control$spawnDenied;
    }

    @Override
    public void easy_mob_spawn_control$setSpawnDenied(boolean denied) {
        this.easy_mob_spawn_control$spawnDenied = denied;
    }

    @Override
    public boolean easy_mob_spawn_control$isExtraSpawned() {
        return easy_mob_spawn_control$extraSpawned;
    }

    @Override
    public void easy_mob_spawn_control$setExtraSpawned(boolean extra) {
        this.easy_mob_spawn_control$extraSpawned = extra;
    }

    @Override
    public boolean easy_mob_spawn_control$isDiscardChecked() {
        return easy_mob_spawn_control$discardChecked;
    }

    @Override
    public void easy_mob_spawn_control$setDiscardChecked(boolean checked) {
        this.easy_mob_spawn_control$discardChecked = checked;
    }

    /**
     * Passes the mob, its position, spawn reason and difficulty to
     * {@link ServerEventsHandler} at the {@code finalizeSpawn} HEAD.
     */
    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void onFinalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  EntitySpawnReason spawnReason, SpawnGroupData groupData,
                                  CallbackInfoReturnable<SpawnGroupData> cir) {
        Mob self = (Mob) (Object) this;
        // A null reason skips the handler, so it is only called with a non-null reason. The
        // difficulty is passed on unchecked, and the position is the mob's block position at HEAD,
        // before vanilla finalization runs.
        if (spawnReason != null) {
            ServerEventsHandler.onFinalizeSpawn(
                    self,
                    level.getLevel(),
                    self.blockPosition(),
                    spawnReason,
                    difficulty
            );
        }
    }

    /**
     * Injected at RETURN, so vanilla's check has already produced a result and setReturnValue
     * replaces it.
     */
    @Inject(method = "checkSpawnRules", at = @At("RETURN"), cancellable = true)
    private void onCheckSpawnRules(LevelAccessor level, EntitySpawnReason spawnType,
                                   CallbackInfoReturnable<Boolean> cir) {
        Mob self = (Mob) (Object) this;
        // Outside a ServerLevel the vanilla result is kept, and the pattern binding supplies
        // slevel for the lookups that follow.
        if (!(self.level() instanceof ServerLevel slevel)) {
            return;
        }

        // The string form of this registry id is the key used by both the ban check and the rule
        // lookup.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(self.getType());
        if (id == null) {
            return;
        }
        String mobId = id.toString();
        BlockPos pos = self.blockPosition();
        Holder<Biome> biome = slevel.getBiome(pos);

        // A ban at this position takes priority over any spawn rule and over vanilla's answer.
        if (ServerEventsHandler.isBannedAt(slevel, pos, mobId)) {
            cir.setReturnValue(false);
            return;
        }

        // With no spawn rules configured, vanilla's result stands.
        if (Storage.spawnRules.isEmpty()) {
            return;
        }

        // Find any matching rule that applies to this position/biome
        Storage.SpawnRule match = Storage.getMatchingSpawnRule(mobId, biome);
        // A match replaces vanilla's answer. The mob spawns only if the rule applies to this biome
        // and checkSpawn accepts both the position and the block below it. With no match,
        // vanilla's result is kept.
        if (match != null) {
            cir.setReturnValue(
                    match.appliesToBiome(biome) &&
                            match.checkSpawn(slevel, pos, pos.below())
            );
        }
    }

    /**
     * Vanilla's obstruction check runs first. This hook can only turn its result to false, and
     * only when the mob is banned here.
     */
    @Inject(method = "checkSpawnObstruction", at = @At("RETURN"), cancellable = true)
    private void onCheckSpawnObstruction(LevelReader level,
                                         CallbackInfoReturnable<Boolean> cir) {
        Mob self = (Mob) (Object) this;
        if (!(self.level() instanceof ServerLevel slevel)) {
            return;
        }

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(self.getType());
        if (id == null) {
            return;
        }

        if (ServerEventsHandler.isBannedAt(slevel, self.blockPosition(),
                id.toString())) {
            cir.setReturnValue(false);
        }
    }
}

package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the spawner's position decisions to the spawn rules and gates, and adds configured
 * structure spawn groups to the spawn list at a position.
 */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerMixin {

    /**
     * Runs at RETURN, so vanilla's decision (with MobMixin's checks in it) is what the rules and
     * gates start from.
     */
    @Inject(method = "isValidPositionForMob", at = @At("RETURN"), cancellable = true)
    private static void emsc$applySpawnRuleDecision(ServerLevel level, Mob mob, double distance,
                                                    CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(ServerEventsHandler.applySpawnRuleDecision(mob, cir.getReturnValue(), EntitySpawnReason.NATURAL));
    }

    /**
     * Chunk generation checks the mob's spawn rules inline; that answer goes through the same
     * decision with CHUNK_GENERATION. The obstruction check after it is left as is.
     */
    @Redirect(method = "spawnMobsForChunkGeneration", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Mob;checkSpawnRules(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/EntitySpawnReason;)Z"))
    private static boolean emsc$applyChunkGenerationDecision(Mob mob, LevelAccessor level, EntitySpawnReason reason) {
        return ServerEventsHandler.applySpawnRuleDecision(mob, mob.checkSpawnRules(level, reason), reason);
    }

    /**
     * The entries go into a copy, so the biome's own list is never changed.
     */
    @Inject(method = "mobsAt", at = @At("RETURN"), cancellable = true)
    private static void emsc$addStructureSpawnEntries(ServerLevel level, StructureManager structureManager,
                                                      ChunkGenerator generator, MobCategory category, BlockPos pos,
                                                      Holder<Biome> biome,
                                                      CallbackInfoReturnable<WeightedList<MobSpawnSettings.SpawnerData>> cir) {
        List<Weighted<MobSpawnSettings.SpawnerData>> list = new ArrayList<>(cir.getReturnValue().unwrap());
        if (ServerEventsHandler.addStructureSpawnEntries(level, pos, biome, category, list)) {
            cir.setReturnValue(WeightedList.of(list));
        }
    }
}

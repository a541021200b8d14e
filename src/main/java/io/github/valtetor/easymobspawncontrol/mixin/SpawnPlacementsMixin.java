/*
 * Puts two hooks on the static SpawnPlacements.checkSpawnRules. The HEAD hook vetoes the spawn
 * when the mob's type is banned at the position, before vanilla placement logic runs. The RETURN
 * hook can only force true: a matching spawn rule for the biome, or a structure spawn assignment
 * at the position, approves the spawn whatever vanilla decided.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpawnPlacements.class)
public class SpawnPlacementsMixin {

    @Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
    private static void onCheckSpawnRulesHead(
            EntityType<? extends Mob> entityType,
            ServerLevelAccessor level,
            EntitySpawnReason spawnType,
            BlockPos pos,
            RandomSource random,
            CallbackInfoReturnable<Boolean> cir) {

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        if (id == null) return;

        ServerLevel serverLevel = level.getLevel();
        // The ban lookup needs a server level. When getLevel returns null, no ban is applied here.
        if (serverLevel != null && ServerEventsHandler.isBannedAt(serverLevel, pos, id.toString())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "checkSpawnRules", at = @At("RETURN"), cancellable = true)
    private static void onCheckSpawnRules(
            EntityType<? extends Mob> entityType,
            ServerLevelAccessor level,
            EntitySpawnReason spawnType,
            BlockPos pos,
            RandomSource random,
            CallbackInfoReturnable<Boolean> cir) {

        boolean hasRules = !Storage.spawnRules.isEmpty();
        boolean hasStructures = !Storage.structureSpawnAssignments.isEmpty();
        // With neither rules nor structure assignments configured, vanilla's result is kept and
        // the registry lookup is skipped.
        if (!hasRules && !hasStructures) return;

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        if (id == null) return;
        String mobId = id.toString();

        if (hasRules) {
            Holder<Biome> biome = level.getBiome(pos);
            Storage.SpawnRule match = Storage.getMatchingSpawnRule(mobId, biome);
            // Unlike the Mob-level hook, a match alone returns true here. Neither appliesToBiome
            // nor checkSpawn is consulted.
            if (match != null) {
                cir.setReturnValue(true);
                return;
            }
        }

        // The structure check is reached only when no rule matched, and it uses the server level
        // taken from the accessor.
        if (hasStructures && ServerEventsHandler.hasStructureSpawnRuleAt(
                level.getLevel(), pos, mobId)) {
            cir.setReturnValue(true);
        }
    }
}

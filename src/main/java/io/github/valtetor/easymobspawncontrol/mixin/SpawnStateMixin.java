package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Applies the per-dimension category caps where the spawn pass checks a category's cap for the
 * level it spawns in.
 */
@Mixin(NaturalSpawner.SpawnState.class)
public abstract class SpawnStateMixin {

    @Shadow @Final private ServerLevel level;

    /**
     * A cap set for this dimension (0 or more) replaces the category's cap in both checks; -1
     * keeps the global one.
     */
    @Redirect(method = {"canSpawnForCategoryGlobal", "canSpawnForCategoryLocal"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/MobCategory;getMaxInstancesPerChunk()I"))
    private int emsc$applyDimensionSpawnCap(MobCategory category) {
        int cap = Storage.getMobCapForDimension(category, level.dimension().identifier().toString());
        return cap >= 0 ? cap : category.getMaxInstancesPerChunk();
    }
}

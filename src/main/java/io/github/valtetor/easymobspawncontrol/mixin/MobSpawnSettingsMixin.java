/*
 * Passes every spawn list returned by getMobsToSpawn through SpawnDataHandler.applyTo, so the
 * handler's result replaces the vanilla weighted list for each mob category.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.SpawnDataHandler;

import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MobSpawnSettings.class)
public class MobSpawnSettingsMixin {

    @Inject(method = "getMobsToSpawn", at = @At("RETURN"), cancellable = true)
    private void easymsc$applySpawnDataOverride(
            MobCategory category,
            CallbackInfoReturnable<WeightedList<MobSpawnSettings.SpawnerData>> cir) {
        // The category is not forwarded, so applyTo sees only the list.
        cir.setReturnValue(SpawnDataHandler.applyTo(cir.getReturnValue()));
    }
}

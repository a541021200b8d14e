package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Death loot: skips the loot table of mobs whose vanilla drops are disabled, and adds the
 * configured custom drops.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Inject(method = "dropFromLootTable", at = @At("HEAD"), cancellable = true)
    private void emsc$skipDisabledVanillaDrops(ServerLevel level, DamageSource source, boolean playerKill,
                                               CallbackInfo ci) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(((LivingEntity) (Object) this).getType());
        if (id != null && DropStorage.disabledVanillaDrops.contains(id.toString())) {
            ci.cancel();
        }
    }

    /**
     * Runs after vanilla's death loot, whether or not it dropped; the custom drops keep their own
     * age rules.
     */
    @Inject(method = "dropAllDeathLoot", at = @At("TAIL"))
    private void emsc$spawnCustomDrops(ServerLevel level, DamageSource source, CallbackInfo ci) {
        ServerEventsHandler.spawnCustomDrops((LivingEntity) (Object) this);
    }
}

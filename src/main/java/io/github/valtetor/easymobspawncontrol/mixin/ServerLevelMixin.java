/*
 * Checks each entity at the start of addFreshEntity, and for a mob that
 * ServerEventsHandler.denySpawnAtAdd rejects, ends the call early with a false result.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every mob added to a server level passes the add-time checks; a denied one is not added.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void emsc$denySpawnAtAdd(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Entities that are not mobs skip the check, and vanilla adds them as usual.
        if (entity instanceof Mob mob && ServerEventsHandler.denySpawnAtAdd(mob, (ServerLevel) (Object) this)) {
            // Setting a return value at HEAD cancels the rest of the method, so the mob is never
            // placed and the caller sees false.
            cir.setReturnValue(false);
        }
    }
}

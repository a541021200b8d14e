package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.GroundCheckQueue;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resolves a pending deferred ground check for the mob at the start of its tick.
 */
@Mixin(Mob.class)
public abstract class MobGroundCheckMixin {

    /**
     * Runs at the head of every mob tick, so a pending ground check is settled before the mob's
     * own tick logic.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void emsc$resolveDeferredGroundCheck(CallbackInfo ci) {
        GroundCheckQueue.resolveIfPending((Mob) (Object) this);
    }
}

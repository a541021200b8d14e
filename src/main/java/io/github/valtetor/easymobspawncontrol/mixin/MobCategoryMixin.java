package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.IEasyMobCategory;
import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Category spawn caps are read here instead of being written into the enum.
 */
@Mixin(MobCategory.class)
public abstract class MobCategoryMixin implements IEasyMobCategory {

    @Shadow @Final private int max;

    @Override
    public int emsc$getRawMaxInstancesPerChunk() {
        return max;
    }

    /**
     * A configured cap (0 or more) replaces the category's own maximum; -1 keeps vanilla's.
     */
    @Inject(method = "getMaxInstancesPerChunk", at = @At("HEAD"), cancellable = true)
    private void emsc$applyConfiguredSpawnCap(CallbackInfoReturnable<Integer> cir) {
        int cap = Storage.getConfiguredSpawnCap((MobCategory) (Object) this);
        if (cap >= 0) {
            cir.setReturnValue(cap);
        }
    }
}

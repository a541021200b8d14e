package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.EntityPersistentData;

import net.minecraft.class_1309;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every living entity an extra compound saved under "easy_mob_spawn_control_data".
 */
@Mixin(class_1309.class)
public abstract class EntityMixin implements EntityPersistentData {

    @Unique
    private class_2487 easyMscData;

    @Override
    public class_2487 emsc$getPersistentData() {
        // Created lazily, so entities that never get data write nothing on save.
        if (easyMscData == null) easyMscData = new class_2487();
        return easyMscData;
    }

    @Inject(method = "method_5652", at = @At("TAIL"))
    private void easyMscSave(class_2487 compound, CallbackInfo ci) {
        if (easyMscData != null) {
            compound.method_10566("easy_mob_spawn_control_data", easyMscData);
        }
    }

    @Inject(method = "method_5749", at = @At("TAIL"))
    private void easyMscLoad(class_2487 compound, CallbackInfo ci) {
        // Ten is the NBT compound type id. A key holding another type is ignored and any current
        // data is kept.
        if (compound.method_10573("easy_mob_spawn_control_data", 10)) { // 10 = COMPOUND
            easyMscData = compound.method_10562("easy_mob_spawn_control_data");
        }
    }
}

/*
 * Gives every LivingEntity an extra CompoundTag that is created lazily. The tag is written under
 * the key easy_mob_spawn_control_data when the entity saves and restored when it loads, so data
 * placed in it survives a save and reload.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.EntityPersistentData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class EntityMixin implements EntityPersistentData {

    @Unique
    private CompoundTag easyMscData;

    @Override
    public CompoundTag emsc$getPersistentData() {
        // Returns the same instance on every call, so callers edit it in place, and those edits
        // are what gets saved.
        if (easyMscData == null) easyMscData = new CompoundTag();
        return easyMscData;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void easyMscSave(CompoundTag compound, CallbackInfo ci) {
        // If nothing ever asked for the tag it stays null, so entities the mod never touched get
        // no extra key in their save data.
        if (easyMscData != null) {
            compound.put("easy_mob_spawn_control_data", easyMscData);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void easyMscLoad(CompoundTag compound, CallbackInfo ci) {
        // getCompound gives nothing for a key holding another type, which is ignored and any current
        // data is kept.
        compound.getCompound("easy_mob_spawn_control_data").ifPresent(data -> easyMscData = data);
    }
}

/*
 * Exposes a per-entity CompoundTag; EntityMixin implements it on LivingEntity.
 */
package io.github.valtetor.easymobspawncontrol;

import net.minecraft.nbt.CompoundTag;

public interface EntityPersistentData {
    CompoundTag emsc$getPersistentData();
}

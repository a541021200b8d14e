package io.github.valtetor.easymobspawncontrol;

import net.minecraft.class_2487;

/**
 * Per-entity compound data, added to living entities by EntityMixin.
 */
public interface EntityPersistentData {
    class_2487 emsc$getPersistentData();
}

// Plain stand-in of Minecraft's OwnableEntity for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    LivingEntity getOwner();
}

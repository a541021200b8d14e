/*
 * Runs at the start of each fight tick, resolving the fight's current dragon through the shadowed
 * UUID and level fields that belong to the fight instance. The ban test compares the dragon's
 * entity-type registry id, as a string, against Storage.bannedMobs.
 */
package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.Storage;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes the ender dragon of an ongoing fight if its entity type is banned,
 * and marks the dragon as killed.
 */
@Mixin(EnderDragonFight.class)
public abstract class EnderDragonFightMixin {

    @Shadow
    private ServerLevel level;

    @Shadow
    private UUID dragonUUID;

    @Shadow
    private boolean dragonKilled;

    @Inject(
            method = "tick",
            at = @At("HEAD")
    )
    private void onTick(CallbackInfo ci) {
        // Both guards skip ticks with no recorded dragon or one already killed, so a discarded
        // dragon is not handled again on later ticks.
        if (dragonUUID == null) {
            return;
        }

        if (dragonKilled) {
            return;
        }

        Entity dragon = level.getEntity(dragonUUID);
        // The instanceof test also rejects a null result, so a dragon that cannot be found in the
        // level is ignored.
        if (!(dragon instanceof EnderDragon)) {
            return;
        }

        EnderDragon ed = (EnderDragon) dragon;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(ed.getType());
        if (id == null) {
            return;
        }

        if (Storage.bannedMobs.contains(id.toString())) {
            ed.discard();

            // The cast through Object lets the mixin call setDragonKilled on the fight instance it
            // is applied to.
            EnderDragonFight fight = (EnderDragonFight) (Object) this;
            fight.setDragonKilled(ed);
        }
    }
}

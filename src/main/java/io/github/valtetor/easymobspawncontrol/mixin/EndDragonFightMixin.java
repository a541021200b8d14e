package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.Storage;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.BuiltInRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnderDragonFight.class)
public abstract class EndDragonFightMixin {
    @Shadow
    private ServerLevel level;
    @Shadow
    private UUID dragonUUID;
    @Shadow
    private boolean dragonKilled;

    // If the fight's dragon is of a banned type, remove it and let the fight treat it as killed.
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Both checks run before the lookup: dragonUUID must be non-null to look up, and once
        // dragonKilled is set the check stops.
        if (this.dragonUUID != null && !this.dragonKilled) {
            Entity entity = this.level.getEntity(this.dragonUUID);

            // The instanceof test also rejects a null lookup result, so nothing is done until an
            // EnderDragon is found.
            if (entity instanceof EnderDragon) {
                EnderDragon dragon = (EnderDragon) entity;

                Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(dragon.getType());
                // The match is on the full id string, so bannedMobs entries must use the
                // "namespace:path" form.
                if (id != null && Storage.bannedMobs.contains(id.toString())) {

                    dragon.discard();
                    ((EnderDragonFight) (Object) this).setDragonKilled(dragon);
                }
            }
        }
    }
}

package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.Storage;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1510;
import net.minecraft.class_2881;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2881.class)
public abstract class EndDragonFightMixin {
    @Shadow
    private class_3218 field_13108;
    @Shadow
    private UUID field_13116;
    @Shadow
    private boolean field_13115;

    // If the fight's dragon is of a banned type, remove it and let the fight treat it as killed.
    @Inject(method = "method_12538", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Both checks run before the lookup: field_13116 must be non-null to look up, and once
        // field_13115 is set the check stops.
        if (this.field_13116 != null && !this.field_13115) {
            class_1297 entity = this.field_13108.method_66347(this.field_13116);

            // The instanceof test also rejects a null lookup result, so nothing is done until a
            // class_1510 is found.
            if (entity instanceof class_1510) {
                class_1510 dragon = (class_1510) entity;

                class_2960 id = class_7923.field_41177.method_10221(dragon.method_5864());
                // The match is on the full id string, so bannedMobs entries must use the
                // "namespace:path" form.
                if (id != null && Storage.bannedMobs.contains(id.toString())) {

                    dragon.method_31472();
                    ((class_2881) (Object) this).method_12528(dragon);
                }
            }
        }
    }
}

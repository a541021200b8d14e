package io.github.valtetor.easymobspawncontrol.mixin;

import io.github.valtetor.easymobspawncontrol.DespawnStorage;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Custom despawn behaviour for opted-in mobs. Replaces vanilla's
 * despawn logic with distance + idle-time rules and optional
 * protections (keep-visible, keep-tagged, keep-with-items). Mobs without a
 * rule behave like vanilla.
 */
@Mixin(Mob.class)
public abstract class MobDespawnMixin {

    private static final double OBSERVE_RANGE = 128;

    /**
     * Runs before vanilla checkDespawn. Cancelling it for managed types means vanilla despawning
     * never runs for them.
     */
    @Inject(method = "checkDespawn", at = @At("HEAD"), cancellable = true)
    private void emsc$customDespawn(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        DespawnStorage.DespawnRule rule = DespawnStorage.getRule(mob.getType());
        if (rule == null) {
            return; // not managed: fall through to vanilla despawn logic
        }

        ci.cancel(); // custom logic fully replaces vanilla

        // A negative range means getNearestPlayer searches without a distance limit.
        net.minecraft.world.entity.player.Player nearest =
                mob.level().getNearestPlayer(mob, -1);
        if (nearest == null) {
            return; // no players loaded
        }

        boolean despawn = false;
        double distanceSqr = nearest.distanceToSqr(mob);
        double minRange = rule.minRange();
        // Squared distances avoid a square root. idleSeconds is converted to ticks, so 30 seconds
        // needs 600 idle ticks.
        if (distanceSqr >= minRange * minRange
                && mob.getNoActionTime() >= rule.idleSeconds() * 20) {
            despawn = !isProtected(mob, rule);
        } else if (distanceSqr < 1024.0) { // within 32 blocks
            mob.setNoActionTime(0); // a player ventured close: grace period restarts
        }
        if (despawn) {
            mob.discard();
        }
    }

    /**
     * Protections apply only after a mob qualifies by distance and idle time. Any enabled
     * protection that holds keeps the mob.
     */
    private static boolean isProtected(Mob mob, DespawnStorage.DespawnRule rule) {
        if (rule.keepTagged()) {
            if (mob.isPersistenceRequired() || mob.hasCustomName() || !mob.entityTags().isEmpty()) {
                return true;
            }
        }
        if (rule.keepWithItems() && hasAnyItem(mob)) {
            return true;
        }
        // Only the nearest player within 128 blocks is tested for line of sight; other players who
        // can see the mob do not count.
        return rule.keepVisible() && isObserved(mob);
    }

    private static boolean hasAnyItem(Mob mob) {
        // Any item in any equipment slot counts.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!mob.getItemBySlot(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isObserved(Mob mob) {
        net.minecraft.world.entity.player.Player player =
                mob.level().getNearestPlayer(mob, OBSERVE_RANGE);
        return player != null && player.hasLineOfSight(mob);
    }
}

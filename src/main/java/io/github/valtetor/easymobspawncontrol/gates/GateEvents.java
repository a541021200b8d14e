package io.github.valtetor.easymobspawncontrol.gates;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/**
 * Registers the Fabric events the gates depend on: kill tracking after death and damage
 * tracking on incoming damage. Damage is never cancelled.
 */
public final class GateEvents {

    private GateEvents() {
    }

    public static void register() {
        // Kills are counted only after the death has happened.
        ServerLivingEntityEvents.AFTER_DEATH.register(KillTracker::onDeath);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            DamageTracker.onIncomingDamage(entity, source);
            // Always true, so damage is observed and never blocked.
            return true;
        });
    }
}

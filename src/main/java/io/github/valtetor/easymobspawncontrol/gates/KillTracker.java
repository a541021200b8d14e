package io.github.valtetor.easymobspawncontrol.gates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.PrimedTnt;

/**
 * Decides, at the moment a mob dies, whether the death counts towards a player
 * and credits the shared {@link GateProgress}. Does nothing while no progress
 * is bound.
 *
 * <p>Attribution order: a player's own hit wins; otherwise ownership via
 * {@link OwnableEntity} (a tamed wolf's kill); otherwise a primed TNT lit by a
 * player; and otherwise a player who recently damaged the mob.
 */
public final class KillTracker {

    private KillTracker() {
    }

    public static void onDeath(LivingEntity killed, DamageSource source) {
        // Only Mob deaths are counted. Other living entities are ignored, and the damage record is
        // not touched.
        if (!(killed instanceof Mob mob)) return;
        GateProgress progress = GateProgress.get();
        if (progress == null) return;

        Entity attacker = source.getEntity();
        boolean direct = attacker instanceof ServerPlayer;
        boolean owned = !direct && attacker instanceof OwnableEntity ownable
                && ownable.getOwner() instanceof ServerPlayer;
        // The attribution flags are mutually exclusive: each one is tested only when the earlier
        // ones are false.
        boolean owner = !direct && !owned && attacker instanceof PrimedTnt primed
                && primed.getOwner() instanceof ServerPlayer;
        boolean assisted = !direct && !owned && !owner && DamageTracker.wasHitByPlayer(mob);
        // The recent-damage record for this mob is dropped after it has been read.
        DamageTracker.clear(mob);

        // Credited includes direct, so every player kill also counts as credited.
        progress.addKill(mob.getType(), direct, direct || owned || owner || assisted);
    }
}

package io.github.valtetor.easymobspawncontrol.gates;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Remembers which mobs were recently hit by a player. */
public final class DamageTracker {
    /** How many ticks back a player hit still counts. */
    private static final int WINDOW_TICKS = 200;

    /**
     * Maps mob UUID to the game time of the last player hit. Expired entries are removed only by
     * pruning or clearing.
     */
    private static final Map<UUID, Long> LAST_PLAYER_HIT = new HashMap<>();

    private DamageTracker() {
    }

    /**
     * Records damage to a mob whose attacker, as given by
     * {@link DamageSource#getEntity()}, is a player. Stale entries are pruned
     * once the map grows large.
     */
    public static void onIncomingDamage(LivingEntity victim, DamageSource source) {
        if (!(victim instanceof Mob mob)) {
            return;
        }
        if (!(source.getEntity() instanceof ServerPlayer)) {
            return;
        }
        long now = mob.level().getGameTime();
        LAST_PLAYER_HIT.put(mob.getUUID(), now);
        // Pruning runs only above 4096 entries. If every entry is still inside the window, nothing
        // is removed and pruning repeats on each hit.
        if (LAST_PLAYER_HIT.size() > 4096) {
            LAST_PLAYER_HIT.entrySet().removeIf(entry -> now - entry.getValue() > WINDOW_TICKS);
        }
    }

    /** True when a player hit this mob within the window. */
    public static boolean wasHitByPlayer(Mob mob) {
        Long last = LAST_PLAYER_HIT.get(mob.getUUID());
        if (last == null) {
            return false;
        }
        // The window is inclusive: a hit at tick 1000 still counts at tick 1200 but not at tick
        // 1201.
        return mob.level().getGameTime() - last <= WINDOW_TICKS;
    }

    public static void clear(Mob mob) {
        LAST_PLAYER_HIT.remove(mob.getUUID());
    }

    /** Drops all recorded damage history. */
    public static void clearAll() {
        LAST_PLAYER_HIT.clear();
    }
}

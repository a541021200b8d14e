package io.github.valtetor.easymobspawncontrol;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/**
 * Parks {@code ground}-filter checks for mobs whose block below can't be read on the current thread.
 * Off the server thread the rule is stored, then checked by {@link #resolveIfPending} once the mob is
 * handled on the server thread.
 */
public final class GroundCheckQueue {

    /**
     * Weak keys mean a mob that is dropped before being resolved does not stay in memory. The map
     * is synchronized because parking happens off the server thread and resolving happens on it.
     */
    private static final Map<Mob, Storage.SpawnRule> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    private GroundCheckQueue() {
    }

    /** Whether block state can be read from {@code level} on the current thread. */
    public static boolean canReadGround(LevelAccessor level) {
        // Any level that isn't a ServerLevel counts as readable.
        return !(level instanceof ServerLevel serverLevel) || serverLevel.getServer().isSameThread();
    }

    public static void defer(Mob mob, Storage.SpawnRule rule) {
        PENDING.put(mob, rule);
    }

    /**
     * Parks the ground check for a mob whose rule has a ground filter when the block under it
     * can't be read right now (off the server thread).
     */
    public static void deferIfNeeded(Mob mob, LevelAccessor level, Storage.SpawnRule rule) {
        if (rule.hasGroundFilter() && !canReadGround(level)) {
            defer(mob, rule);
        }
    }

    private static Storage.SpawnRule take(Mob mob) {
        // remove means each parked check runs at most once unless it is parked again.
        return PENDING.isEmpty() ? null : PENDING.remove(mob);
    }

    /**
     * If this mob has a parked ground check, runs it and discards the mob when the block below
     * doesn't match the rule's ground filter.
     */
    public static void resolveIfPending(Mob mob) {
        Storage.SpawnRule rule = take(mob);
        if (rule == null) return;
        // The parked entry is already removed, so a removed mob or a client-side mob is simply
        // forgotten.
        if (mob.isRemoved() || mob.level().isClientSide()) return;

        if (!canReadGround(mob.level())) {
            // Still off the server thread, so keep it parked.
            defer(mob, rule);
            return;
        }

        // Checks the block directly under the mob's block position.
        if (!rule.matchesGroundBlock(mob.level(), mob.blockPosition().below())) {
            mob.discard();
        }
    }
}

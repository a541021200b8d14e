package io.github.valtetor.easymobspawncontrol;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Enforces per-mob instance caps. A rule either counts entities of the type within a
 * 128-block radius of the nearest player, or across the whole dimension.
 *
 * <p>The global counter is cached per-level with a tick stamp so it's only rebuilt once
 * per game tick, regardless of how many spawn attempts we evaluate that tick.
 */
public final class MobCapHandler {

    /**
     * The box is inflated on every side, so the area is a cube reaching 128 blocks beyond the
     * player's box, not a sphere.
     */
    private static final double LOCAL_RADIUS = 128.0;

    private static final class LevelCounts {
        /**
         * MIN_VALUE never equals a real game time, so the first lookup always rebuilds.
         */
        long tick = Long.MIN_VALUE;
        final Map<EntityType<?>, Integer> counts = new HashMap<>();
    }

    private static final Map<ServerLevel, LevelCounts> GLOBAL_COUNTS = new WeakHashMap<>();

    private MobCapHandler() {
    }

    /**
     * Returns true if this spawn should be denied because the matching cap rule is exceeded.
     * Only natural and chunk-generation spawns are capped.
     */
    public static boolean shouldDeny(ServerLevel level, EntityType<?> type, String mobId,
                                     Vec3 pos, EntitySpawnReason reason) {
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return false;
        }
        // With no rules at all, the lookup is skipped.
        if (MobCapStorage.isEmpty()) return false;

        String dimensionId = level.dimension().identifier().toString();
        MobCapStorage.MobCapRule rule = MobCapStorage.getRule(dimensionId, mobId);
        if (rule == null || !rule.enabled()) return false;

        int limit = limit(type, rule);
        int count = rule.global() ? countGlobal(level, type) : countLocal(level, type, pos);
        // A limit of 0 denies every capped spawn.
        if (count >= limit) return true;

        // Local counts are queried fresh on every call, so only the cached global count needs
        // bumping.
        if (rule.global()) {
            // Bump the cached count so the second/third spawn this same tick is also capped.
            countsFor(level).counts.merge(type, 1, Integer::sum);
        }
        return false;
    }

    /**
     * The cap expressed as an absolute entity count. Absolute rules are constant; percent
     * rules resolve as a fraction of the category's spawn cap.
     */
    private static int limit(EntityType<?> type, MobCapStorage.MobCapRule rule) {
        if (rule.percent()) {
            MobCategory category = type.getCategory();
            int base = Storage.getSpawnCap(category);
            // A negative cap from Storage makes the base fall back to the category's raw per-chunk
            // maximum.
            if (base < 0) {
                base = ((IEasyMobCategory) (Object) category).emsc$getRawMaxInstancesPerChunk();
            }
            // Example: base 70 at 50% gives 35, and at 33% gives floor(23.1) = 23. A negative
            // value gives 0.
            return (int) Math.floor(base * Math.max(0.0, rule.value()) / 100.0);
        }
        return (int) Math.floor(Math.max(0.0, rule.value()));
    }

    private static int countLocal(ServerLevel level, EntityType<?> type, Vec3 pos) {
        // A distance of -1 means there is no range limit. With no players, the count is 0 and
        // local caps never deny.
        Player nearest = level.getNearestPlayer(pos.x, pos.y, pos.z, -1, false);
        if (nearest == null) return 0;
        AABB box = nearest.getBoundingBox().inflate(LOCAL_RADIUS);
        int count = 0;
        for (Entity ignored : level.getEntities(nearest, box, e -> e.getType() == type)) {
            count++;
        }
        return count;
    }

    private static int countGlobal(ServerLevel level, EntityType<?> type) {
        return countsFor(level).counts.getOrDefault(type, 0);
    }

    private static LevelCounts countsFor(ServerLevel level) {
        LevelCounts cached = GLOBAL_COUNTS.get(level);
        long tick = level.getGameTime();
        // Rebuilt at most once per game tick, by walking every entity in the level.
        if (cached == null || cached.tick != tick) {
            if (cached == null) {
                cached = new LevelCounts();
                GLOBAL_COUNTS.put(level, cached);
            }
            cached.tick = tick;
            cached.counts.clear();
            for (Entity entity : level.getAllEntities()) {
                cached.counts.merge(entity.getType(), 1, Integer::sum);
            }
        }
        return cached;
    }
}

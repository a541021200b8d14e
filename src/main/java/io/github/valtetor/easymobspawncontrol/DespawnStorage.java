package io.github.valtetor.easymobspawncontrol;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

/**
 * Holds the per-mob despawn rules, keyed by mob id and loaded from despawn.json. MobDespawnMixin
 * applies an enabled rule in place of vanilla despawning; mobs without one despawn as vanilla.
 */
public class DespawnStorage {

    public static final Path DESPAWN_FILE = Storage.CONFIG_DIR.resolve("despawn.json");

    /** Replaced as a whole when a synced config is applied, so callers must not keep it. */
    public static Map<String, DespawnRule> despawnRules = new HashMap<>();

    private static final Type MAP_TYPE = new TypeToken<Map<String, DespawnRule>>() {
    }.getType();

    static {
        // Loading happens the first time the class is touched. A missing file is created holding
        // an empty map.
        reload();
    }

    /**
     * minRange is in blocks and idleSeconds in seconds; both are clamped on load to at least 0.
     * The keep flags protect tagged or named mobs, mobs holding or wearing an item, and mobs the
     * nearest player can see.
     */
    public record DespawnRule(boolean enabled, int minRange, int idleSeconds,
                              boolean keepTagged, boolean keepWithItems, boolean keepVisible) {
        /** Vanilla's values for random despawning: beyond 32 blocks after 30 idle seconds. */
        public static final DespawnRule DEFAULT = new DespawnRule(false, 32, 30, false, false, false);
    }

    private static void reload() {
        despawnRules = sanitize(Storage.readJson(DESPAWN_FILE, new HashMap<>(), MAP_TYPE));
    }

    public static void save() {
        Storage.writeJson(DESPAWN_FILE, despawnRules);
    }

    /**
     * Runs for every mob on every tick, so it is a single lookup in the current map. Returns null
     * when the mob has no rule or its rule is disabled.
     */
    public static DespawnRule getRule(EntityType<?> type) {
        if (despawnRules.isEmpty()) return null;
        DespawnRule rule = despawnRules.get(EntityType.getKey(type).toString());
        return rule != null && rule.enabled() ? rule : null;
    }

    private static Map<String, DespawnRule> sanitize(Map<String, DespawnRule> input) {
        Map<String, DespawnRule> out = new HashMap<>();
        if (input == null) return out;
        for (Map.Entry<String, DespawnRule> entry : input.entrySet()) {
            // Null or blank keys and null rules are dropped.
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) continue;
            DespawnRule rule = entry.getValue();
            out.put(entry.getKey(), new DespawnRule(rule.enabled(), Math.max(0, rule.minRange()),
                    Math.max(0, rule.idleSeconds()), rule.keepTagged(), rule.keepWithItems(), rule.keepVisible()));
        }
        return out;
    }
}

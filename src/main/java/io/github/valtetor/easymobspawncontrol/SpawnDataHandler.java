/*
 * Rewrites a biome spawner list using the weight and group-size overrides in SpawnDataStorage.
 * applyTo walks the entries and asks overrideFor for a replacement for each one. overrideFor skips
 * mobs listed in Storage.biomeSpawnAssignments and mobs without an override, and it also returns
 * null when the override would change nothing.
 */
package io.github.valtetor.easymobspawncontrol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.biome.MobSpawnSettings;

/**
 * Applies the weight/count overrides from {@link SpawnDataStorage} to a
 * biome's spawner list, returning the original list when nothing changes.
 */
public final class SpawnDataHandler {

    private SpawnDataHandler() {}

    public static WeightedList<MobSpawnSettings.SpawnerData> applyTo(WeightedList<MobSpawnSettings.SpawnerData> original) {
        // With no overrides configured, the original list is returned without being unwrapped or
        // copied.
        if (SpawnDataStorage.overrides.isEmpty()) return original;

        List<Weighted<MobSpawnSettings.SpawnerData>> entries = original.unwrap();
        // Copied lazily, only once the first entry actually changes
        List<Weighted<MobSpawnSettings.SpawnerData>> replaced = null;
        for (int i = 0; i < entries.size(); i++) {
            Weighted<MobSpawnSettings.SpawnerData> replacement = overrideFor(entries.get(i));
            if (replacement == null) continue;
            // The copy keeps every position, so a replaced entry stays at the same index as the
            // entry it stands for.
            if (replaced == null) replaced = new ArrayList<>(entries);
            replaced.set(i, replacement);
        }
        return replaced == null ? original : WeightedList.of(replaced);
    }

    private static Weighted<MobSpawnSettings.SpawnerData> overrideFor(Weighted<MobSpawnSettings.SpawnerData> wrapper) {
        MobSpawnSettings.SpawnerData data = wrapper.value();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(data.type());
        if (id == null) return null;

        String mobId = id.toString();
        // Mobs with biome spawn assignments are handled elsewhere
        if (Storage.biomeSpawnAssignments.containsKey(mobId)) return null;

        SpawnDataStorage.SpawnDataOverride override = SpawnDataStorage.overrides.get(mobId);
        if (override == null) return null;

        // Fields at zero or below count as unset: weight keeps the original value, min becomes 1
        // and max becomes min. For example, override (0, 2, 0) on an entry of weight 10 gives
        // weight 10 with a constant count of 2.
        int weight = override.weight() > 0 ? override.weight() : wrapper.weight();
        int min = override.min() > 0 ? override.min() : 1;
        int max = override.max() > 0 ? override.max() : min;

        int currentMin = SpawnDataStorage.minCount(data);
        int currentMax = SpawnDataStorage.maxCount(data);
        // When weight and bounds already match, null keeps the entry, so an override that matches
        // everything causes no copy.
        if (weight == wrapper.weight() && currentMin == min && currentMax == max) return null;

        return new Weighted<>(new MobSpawnSettings.SpawnerData(data.type(), SpawnDataStorage.countOf(min, max)), weight);
    }
}

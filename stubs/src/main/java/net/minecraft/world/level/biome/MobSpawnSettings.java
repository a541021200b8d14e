// Plain stand-in of Minecraft's MobSpawnSettings for running Easy Mob Spawn Control here: a biome's spawn lists.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    /** The raw lists per category; Fabric's biome modifications edit them before the server starts. */
    public final Map<MobCategory, List<Weighted<SpawnerData>>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings addSpawn(MobCategory category, int weight, SpawnerData data) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(new Weighted<>(data, weight));
        return this;
    }

    public WeightedList<SpawnerData> getMobsToSpawn(MobCategory category) {
        return WeightedList.of(spawners.getOrDefault(category, List.of()));
    }

    public record SpawnerData(EntityType<?> type, IntProvider count) {
        public SpawnerData(EntityType<?> type, int minCount, int maxCount) {
            this(type, UniformInt.of(minCount, maxCount));
        }
    }
}

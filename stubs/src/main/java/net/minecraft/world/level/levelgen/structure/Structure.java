// Plain stand-in of Minecraft's Structure for running Easy Mob Spawn Control here: only its spawn overrides.
package net.minecraft.world.level.levelgen.structure;

import java.util.Map;

import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class Structure {
    private final Map<MobCategory, WeightedList<MobSpawnSettings.SpawnerData>> spawnOverrides;

    public Structure(Map<MobCategory, WeightedList<MobSpawnSettings.SpawnerData>> spawnOverrides) {
        this.spawnOverrides = spawnOverrides;
    }

    /** Inside the structure these lists replace the biome's for their category. */
    public Map<MobCategory, WeightedList<MobSpawnSettings.SpawnerData>> spawnOverrides() {
        return spawnOverrides;
    }
}

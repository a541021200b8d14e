// Plain stand-in of Fabric API's BiomeModificationContext for running Easy Mob Spawn Control here: spawn settings only.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public interface BiomeModificationContext {
    MobSpawnSettingsContext getMobSpawnSettings();

    interface MobSpawnSettingsContext {
        void addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data, int weight);

        /** Returns true if any spawn was removed. */
        boolean removeSpawnsOfEntityType(EntityType<?> type);
    }
}

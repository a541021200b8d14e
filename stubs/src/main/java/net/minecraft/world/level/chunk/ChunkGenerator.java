// Plain stand-in of Minecraft's ChunkGenerator for running Easy Mob Spawn Control here: only the spawn list lookup,
// where a structure's spawn overrides win over the biome's list.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    public WeightedList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structureManager, MobCategory category, BlockPos pos) {
        for (StructureStart start : structureManager.startsForStructure(pos.getX() >> 4, pos.getZ() >> 4, s -> true)) {
            Map<MobCategory, WeightedList<MobSpawnSettings.SpawnerData>> overrides = start.getStructure().spawnOverrides();
            if (overrides.containsKey(category) && structureManager.structureHasPieceAt(pos, start)) {
                return overrides.get(category);
            }
        }
        return biome.value().getMobSettings().getMobsToSpawn(category);
    }
}

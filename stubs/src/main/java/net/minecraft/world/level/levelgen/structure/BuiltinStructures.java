// Plain stand-in of Minecraft's BuiltinStructures for running Easy Mob Spawn Control here: four structures, each
// placed once at a fixed box.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;

/**
 * The game's class holds only these keys, and world generation places structures. Here
 * createRegistry fills a registry by hand, and startsFor puts one fixed box per structure in each
 * dimension, with none at all for other dimension keys.
 */
public final class BuiltinStructures {
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
    public static final ResourceKey<Structure> PILLAGER_OUTPOST = key("pillager_outpost");
    public static final ResourceKey<Structure> FORTRESS = key("fortress");
    public static final ResourceKey<Structure> END_CITY = key("end_city");

    private BuiltinStructures() {
    }

    private static ResourceKey<Structure> key(String id) {
        return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(id));
    }

    public static Registry<Structure> createRegistry() {
        MappedRegistry<Structure> registry = new MappedRegistry<>(Registries.STRUCTURE);
        registry.register(VILLAGE_PLAINS, new Structure(Map.of())).bindTags(List.of(StructureTags.VILLAGE));
        registry.register(PILLAGER_OUTPOST, new Structure(Map.of(MobCategory.MONSTER, WeightedList.of(List.of(
                new Weighted<>(new MobSpawnSettings.SpawnerData(EntityType.PILLAGER, 1, 1), 1))))));
        registry.register(FORTRESS, new Structure(Map.of(MobCategory.MONSTER, WeightedList.of(List.of(
                new Weighted<>(new MobSpawnSettings.SpawnerData(EntityType.BLAZE, 2, 3), 10),
                new Weighted<>(new MobSpawnSettings.SpawnerData(EntityType.ZOMBIFIED_PIGLIN, 4, 4), 5),
                new Weighted<>(new MobSpawnSettings.SpawnerData(EntityType.SKELETON, 5, 5), 8))))));
        registry.register(END_CITY, new Structure(Map.of()));
        return registry;
    }

    /**
     * The placed structures of a level: in the overworld a village at x/z 96..159 and an outpost at x -160..-129,
     * z 96..127; a fortress in the nether at x -48..47, z 160..239; an end city at x/z 400..447.
     */
    public static List<StructureStart> startsFor(ResourceKey<Level> dimension, Registry<Structure> registry) {
        // Every call builds a fresh list of new starts, so callers get no shared state. The starts
        // use the registry's values, so the registry passed in should come from createRegistry.
        List<StructureStart> starts = new ArrayList<>();
        if (Level.OVERWORLD.equals(dimension)) {
            starts.add(new StructureStart(registry.getValue(VILLAGE_PLAINS), new BoundingBox(96, 56, 96, 159, 80, 159)));
            starts.add(new StructureStart(registry.getValue(PILLAGER_OUTPOST), new BoundingBox(-160, 60, 96, -129, 90, 127)));
        } else if (Level.NETHER.equals(dimension)) {
            starts.add(new StructureStart(registry.getValue(FORTRESS), new BoundingBox(-48, 40, 160, 47, 100, 239)));
        } else if (Level.END.equals(dimension)) {
            starts.add(new StructureStart(registry.getValue(END_CITY), new BoundingBox(400, 60, 400, 447, 140, 447)));
        }
        return starts;
    }
}

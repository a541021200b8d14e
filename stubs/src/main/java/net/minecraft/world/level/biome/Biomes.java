// Plain stand-in of Minecraft's Biomes for running Easy Mob Spawn Control here: the six biomes of the stand-in world,
// with vanilla-like spawn lists, and where each lies.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Holds six biome keys, where the game's Biomes lists every vanilla biome key and has no methods;
 * at and createRegistry, which place these biomes and build their spawn lists, exist only here.
 */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String id) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(id));
    }

    private static TagKey<Biome> tag(String id) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(id));
    }

    /**
     * The overworld is plains around the origin (|x| below 500), desert from x 500, ocean from x 1000 and
     * forest from x -500 westwards; the nether and the end are one biome each.
     */
    public static ResourceKey<Biome> at(ResourceKey<Level> dimension, int x, int z) {
        if (Level.NETHER.equals(dimension)) return NETHER_WASTES;
        if (Level.END.equals(dimension)) return THE_END;
        if (x >= 1000) return OCEAN;
        if (x >= 500) return DESERT;
        if (x <= -500) return FOREST;
        return PLAINS;
    }

    public static Registry<Biome> createRegistry() {
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.BIOME);
        List<TagKey<Biome>> overworld = List.of(tag("is_overworld"));
        register(registry, PLAINS, overworld, animals(monsters(new MobSpawnSettings())));
        register(registry, FOREST, List.of(tag("is_overworld"), tag("is_forest")),
                animals(monsters(new MobSpawnSettings())).addSpawn(MobCategory.CREATURE, 5, new MobSpawnSettings.SpawnerData(EntityType.WOLF, 4, 4)));
        register(registry, DESERT, overworld, monsters(new MobSpawnSettings()));
        register(registry, OCEAN, List.of(tag("is_overworld"), tag("is_ocean")), monsters(new MobSpawnSettings())
                .addSpawn(MobCategory.WATER_CREATURE, 1, new MobSpawnSettings.SpawnerData(EntityType.SQUID, 1, 4))
                .addSpawn(MobCategory.WATER_AMBIENT, 10, new MobSpawnSettings.SpawnerData(EntityType.COD, 3, 6)));
        // Unlike the game's nether wastes, this list has no magma cubes or piglins, and no
        // striders among its creatures.
        register(registry, NETHER_WASTES, List.of(tag("is_nether")), new MobSpawnSettings()
                .addSpawn(MobCategory.MONSTER, 50, new MobSpawnSettings.SpawnerData(EntityType.GHAST, 4, 4))
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.ZOMBIFIED_PIGLIN, 4, 4))
                .addSpawn(MobCategory.MONSTER, 1, new MobSpawnSettings.SpawnerData(EntityType.ENDERMAN, 4, 4)));
        register(registry, THE_END, List.of(tag("is_end")), new MobSpawnSettings()
                .addSpawn(MobCategory.MONSTER, 10, new MobSpawnSettings.SpawnerData(EntityType.ENDERMAN, 4, 4)));
        return registry;
    }

    private static void register(MappedRegistry<Biome> registry, ResourceKey<Biome> key, List<TagKey<Biome>> tags, MobSpawnSettings settings) {
        registry.register(key, new Biome(settings)).bindTags(tags);
    }

    /**
     * Unlike the game's common monster list, this one leaves out slimes and zombie villagers.
     */
    private static MobSpawnSettings monsters(MobSpawnSettings settings) {
        return settings.addSpawn(MobCategory.AMBIENT, 10, new MobSpawnSettings.SpawnerData(EntityType.BAT, 8, 8))
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.SPIDER, 4, 4))
                .addSpawn(MobCategory.MONSTER, 95, new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 4, 4))
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.SKELETON, 4, 4))
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.CREEPER, 4, 4))
                .addSpawn(MobCategory.MONSTER, 10, new MobSpawnSettings.SpawnerData(EntityType.ENDERMAN, 1, 4))
                .addSpawn(MobCategory.MONSTER, 5, new MobSpawnSettings.SpawnerData(EntityType.WITCH, 1, 1));
    }

    private static MobSpawnSettings animals(MobSpawnSettings settings) {
        return settings.addSpawn(MobCategory.CREATURE, 12, new MobSpawnSettings.SpawnerData(EntityType.SHEEP, 4, 4))
                .addSpawn(MobCategory.CREATURE, 10, new MobSpawnSettings.SpawnerData(EntityType.PIG, 4, 4))
                .addSpawn(MobCategory.CREATURE, 10, new MobSpawnSettings.SpawnerData(EntityType.CHICKEN, 4, 4))
                .addSpawn(MobCategory.CREATURE, 8, new MobSpawnSettings.SpawnerData(EntityType.COW, 4, 4));
    }
}

// Plain stand-in of Fabric API's BiomeModifications for running Easy Mob Spawn Control here: modifications are kept
// and applied, phase by phase, to a server's biomes before it starts.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class BiomeModifications {
    record Modifier(Identifier id, ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
                    BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
    }

    static final List<Modifier> MODIFIERS = new ArrayList<>();
    private static int addSpawnCount;

    private BiomeModifications() {
    }

    public static BiomeModification create(Identifier id) {
        return new BiomeModification(id);
    }

    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type,
                                int weight, int minGroupSize, int maxGroupSize) {
        // Unlike Fabric API, this stub doesn't check that the entity type is registered and isn't
        // in the MISC category, and it names each modification by a counter rather than the
        // entity's id.
        create(Identifier.fromNamespaceAndPath("fabric", "add_spawn_" + addSpawnCount++)).add(ModificationPhase.ADDITIONS, selector,
                (selection, context) -> context.getMobSpawnSettings().addSpawn(category,
                        new MobSpawnSettings.SpawnerData(type, minGroupSize, maxGroupSize), weight));
    }

    /** Stand-in only: runs every modification, phase by phase, on each biome its selector picks. */
    public static void apply(Registry<Biome> biomes) {
        for (ResourceKey<Biome> key : biomes.registryKeySet()) {
            Holder<Biome> holder = biomes.get(key).orElseThrow();
            MobSpawnSettings settings = holder.value().getMobSettings();
            BiomeSelectionContext selection = new BiomeSelectionContext() {
                @Override public ResourceKey<Biome> getBiomeKey() { return key; }
                @Override public boolean hasTag(TagKey<Biome> tag) { return holder.is(tag); }
            };
            BiomeModificationContext.MobSpawnSettingsContext spawns = new BiomeModificationContext.MobSpawnSettingsContext() {
                @Override
                public void addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data, int weight) {
                    settings.addSpawn(category, weight, data);
                }

                @Override
                public boolean removeSpawnsOfEntityType(EntityType<?> type) {
                    boolean removed = false;
                    for (List<Weighted<MobSpawnSettings.SpawnerData>> list : settings.spawners.values()) {
                        removed |= list.removeIf(w -> w.value().type() == type);
                    }
                    return removed;
                }
            };
            for (ModificationPhase phase : ModificationPhase.values()) {
                for (Modifier m : MODIFIERS) {
                    if (m.phase == phase && m.selector.test(selection)) m.modifier.accept(selection, () -> spawns);
                }
            }
        }
    }
}

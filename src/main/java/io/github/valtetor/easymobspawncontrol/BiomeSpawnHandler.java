/*
 * Turns the mob-to-spawn-name assignments in Storage into Fabric biome modifications. For each
 * assigned mob that is not banned and is found in the entity registry, each named BiomeSpawn
 * either registers removal of that mob's spawn entries in matching biomes or adds a spawn entry
 * with its weight and group size. Biome choice is deferred: buildSelector returns a predicate that
 * Fabric evaluates per biome, which also checks the per-biome ban in Storage. The assignment map
 * is read once, when register is called.
 */
package io.github.valtetor.easymobspawncontrol;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.ModificationPhase;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

@SuppressWarnings("unchecked")
public final class BiomeSpawnHandler {
    private BiomeSpawnHandler() {
    }

    @SuppressWarnings({"DataFlowIssue", "unchecked", "rawtypes"})
    public static void register() {
        for (Map.Entry<String, Set<String>> assignment : Storage.biomeSpawnAssignments.entrySet()) {
            String mobId = assignment.getKey();
            // Banned mobs get neither removals nor added spawns.
            if (Storage.bannedMobs.contains(mobId)) continue;
            Set<String> spawnNames = assignment.getValue();
            if (spawnNames == null || spawnNames.isEmpty()) continue;

            // Ids that fail to parse or are not in the entity registry are skipped without
            // logging.
            Identifier mobResId = Identifier.tryParse(mobId);
            if (mobResId == null) continue;
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(mobResId).orElse(null);
            if (entityType == null) continue;

            for (String spawnName : spawnNames) {
                Storage.BiomeSpawn biomeSpawn = Storage.getBiomeSpawn(spawnName);
                if (biomeSpawn == null) continue;

                int weight = biomeSpawn.weight;
                // Group size is clamped so min is at least 1 and max at least min: minCount 0 and
                // maxCount 0 give 1 and 1, while minCount 4 and maxCount 2 give 4 and 4.
                int min = Math.max(1, biomeSpawn.minCount);
                int max = Math.max(min, biomeSpawn.maxCount);

                // A weight of zero or less drops the entry.
                if (weight <= 0 || min < 0 || max < 1) continue;

                Predicate<BiomeSelectionContext> selector = buildSelector(biomeSpawn.biomeIds, mobId);

                if (biomeSpawn.isDefaultSpawnsRemover()) {
                    // Removes every spawn entry of this entity type in the selected biomes, and
                    // the continue keeps the same BiomeSpawn from also adding one.
                    BiomeModifications.create(mobResId).add(
                            ModificationPhase.REMOVALS,
                            selector,
                            (selection, modification) -> modification.getMobSpawnSettings().removeSpawnsOfEntityType(entityType)
                    );
                    continue;
                }

                // Other spawn types register nothing here.
                if (biomeSpawn.type == Storage.BiomeSpawn.BiomeSpawnType.ADD_OR_OVERRIDE) {
                    MobCategory category = entityType.getCategory();
                    // Entity types in the MISC category get no spawn entry from here.
                    if (category == MobCategory.MISC) continue;

                    BiomeModifications.addSpawn(selector, category, entityType, weight, min, max);
                }
            }
        }
    }

    /**
     * The per-biome ban is checked first, so a banned biome is rejected even when listed. A null
     * or empty id set then matches every other biome; '#' entries are biome tags, others exact ids
     * with no namespace fallback, and blank or unparsable entries are skipped.
     */
    private static Predicate<BiomeSelectionContext> buildSelector(Set<String> biomeIds, String mobId) {
        return context -> {
            Identifier biomeId = context.getBiomeKey().identifier();
            if (biomeId == null) return false;
            if (Storage.isMobBannedInBiome(biomeId.toString(), mobId)) return false;

            if (biomeIds == null || biomeIds.isEmpty()) return true;

            for (String selector : biomeIds) {
                if (selector == null || selector.isBlank()) continue;
                String trimmed = selector.trim();
                if (trimmed.startsWith("#")) {
                    Identifier tagId = Identifier.tryParse(trimmed.substring(1));
                    if (tagId != null && context.hasTag(TagKey.create(Registries.BIOME, tagId))) {
                        return true;
                    }
                } else {
                    Identifier direct = Identifier.tryParse(trimmed);
                    if (direct != null && direct.equals(biomeId)) {
                        return true;
                    }
                }
            }
            return false;
        };
    }
}

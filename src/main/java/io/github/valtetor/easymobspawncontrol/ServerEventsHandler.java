/*
 * Decides whether mobs may spawn at several stages and shapes the mobs that do.
 * applySpawnRuleDecision replaces the game's position check using biome bans, structure and biome
 * spawn rules and gates. onFinalizeSpawn stores the spawn reason and difficulty on the mob and
 * applies variant, attribute and equipment overrides; denySpawnAtAdd later reads those stored
 * values, runs a chain of deny checks, scales spawn rates and may create extra group members
 * through spawnExtraEntity, which flags each extra so the same pipeline does not check or expand
 * it again. addStructureSpawnEntries adds configured structure spawns to a spawn list, and
 * spawnCustomDrops and the loot cache handle drops. All state is static and shared by every level:
 * the loot cache, the structure spawner data cache, the last group expansion and the sparse pack
 * tracker.
 */
package io.github.valtetor.easymobspawncontrol;

import io.github.valtetor.easymobspawncontrol.gates.GateEngine;
import io.github.valtetor.easymobspawncontrol.variants.VariantStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerEventsHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Keyed by loot table identifier, each value holds the distinct item id strings of that table
     * in first-seen order. A concurrent map lets getCachedLoot read while rebuildLootCache runs,
     * though a reader can then see a partly rebuilt cache.
     */
    private static final Map<Identifier, List<String>> LOOT_CACHE = new ConcurrentHashMap<>();

    public static List<String> getCachedLoot(Identifier lootTableId) {
        // Unknown ids, or ids not yet filled, give an empty immutable list rather than null.
        return LOOT_CACHE.getOrDefault(lootTableId, Collections.emptyList());
    }

    /**
     * Fills the cache with the item ids of each mob type's default loot table, once per server
     * start.
     */
    public static void rebuildLootCache(MinecraftServer server) {
        // Clearing first drops tables of entity types that are gone; until the loop finishes,
        // lookups for tables not yet refilled return empty lists.
        LOOT_CACHE.clear();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            type.getDefaultLootTable().ifPresent(key -> {
                List<String> items = new ArrayList<>();
                for (LootTable.Entry entry : server.reloadableRegistries().getLootTable(key).entries()) {
                    String itemId = BuiltInRegistries.ITEM.getKey(entry.item()).toString();
                    // Duplicates are skipped with a linear contains check, so an item listed in
                    // several entries appears once, at the position of its first entry.
                    if (!items.contains(itemId)) items.add(itemId);
                }
                // Stored under the loot table's identifier, not the entity id, so getCachedLoot
                // must be asked with the loot table id.
                LOOT_CACHE.put(key.identifier(), items);
            });
        }
    }

    /**
     * Memoizes one SpawnerData per mob id and count range, so repeated calls to
     * addStructureSpawnEntries reuse the same instance. Weight is not part of the key because it
     * lives in the Weighted wrapper.
     */
    private static final Map<String, MobSpawnSettings.SpawnerData> STRUCTURE_SPAWN_DATA = new ConcurrentHashMap<>();
    /**
     * Together with the next two fields, the last group expansion seen by beginGroupExpansion;
     * Long.MIN_VALUE keeps the first expansion from being taken as a repeat.
     */
    private static long lastGroupExpansionTick = Long.MIN_VALUE;
    private static BlockPos lastGroupExpansionPos = BlockPos.ZERO;
    private static String lastGroupExpansionMob = "";

    /**
     * Only these ids get spawn-rate handling for STRUCTURE spawns in denySpawnAtAdd, and only when
     * they stand inside a village piece.
     */
    private static final Set<String> VILLAGE_STRUCTURE_MOBS = Set.of(
            "minecraft:villager",
            "minecraft:iron_golem"
    );

    /**
     * Deny-only check: true when the mob is banned globally, in this dimension or in the biome at
     * {@code pos}; otherwise {@code false} so spawning proceeds normally.
     */
    public static boolean isBannedAt(ServerLevel level, BlockPos pos, String mobId) {
        // Fast path when nothing is banned; the cheap global and dimension checks run before the
        // biome lookup.
        if (!Storage.hasAnyBans()) return false;
        if (Storage.bannedMobs.contains(mobId)) return true; // globally banned mob
        if (Storage.isMobBannedInDimension(level.dimension().identifier().toString(), mobId)) return true;
        return Storage.isMobBannedInBiome(level.getBiome(pos), mobId);
    }

    /**
     * Without a spawn reason, gates are skipped, because hasGatesOnly needs a non-null reason.
     */
    public static boolean applySpawnRuleDecision(Mob mob, boolean vanilla) {
        return applySpawnRuleDecision(mob, vanilla, null);
    }

    public static boolean applySpawnRuleDecision(Mob mob, boolean vanilla, EntitySpawnReason spawnReason) {
        // Any level that is not a server level keeps the vanilla answer.
        if (!(mob.level() instanceof ServerLevel level)) return vanilla;

        boolean hasSpawnRules = !Storage.spawnRules.isEmpty() || !Storage.structureSpawnAssignments.isEmpty() || Storage.hasAnyBiomeBans();
        boolean hasGatesOnly = spawnReason != null && GateEngine.hasGates();
        // With no rules, structure assignments, biome bans or usable gates, the vanilla result is
        // returned untouched.
        if (!hasSpawnRules && !hasGatesOnly) return vanilla;

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (id == null) return vanilla;
        String mobId = id.toString();
        BlockPos pos = mob.blockPosition();

        // A matching rule replaces the vanilla answer rather than combining with it, so a rule can
        // allow a spawn that vanilla refused: vanilla false with a passing rule returns true
        // unless a gate denies.
        boolean decision = vanilla;
        if (hasSpawnRules) {
            Holder<Biome> biome = level.getBiome(pos);
            // A biome ban short-circuits the rule checks.
            if (Storage.isMobBannedInBiome(biome, mobId)) return false;
            // A structure group that names an existing rule takes precedence over the general rule
            // matched by mob and biome.
            Storage.StructureSpawn structureSpawn = getMatchingStructureSpawn(level, pos, mobId);
            Storage.SpawnRule structureRule = structureSpawn != null && structureSpawn.spawnRule != null
                    ? Storage.spawnRules.get(structureSpawn.spawnRule) : null;
            if (structureRule != null) {
                // Called with the structure rule before its checks run.
                GroundCheckQueue.deferIfNeeded(mob, level, structureRule);
                decision = structureRule.appliesToBiome(biome) && structureRule.checkSpawn(level, pos, pos.below());
                if (!decision) return false;
            } else if (!Storage.spawnRules.isEmpty()) {
                Storage.SpawnRule rule = Storage.getMatchingSpawnRule(mobId, biome);
                if (rule != null) {
                    decision = rule.appliesToBiome(biome) && rule.checkSpawn(level, pos, pos.below());
                    if (!decision) return false;
                }
            }
        }
        // Gates run last and can only turn an allowed spawn into a denied one.
        if (hasGatesOnly && GateEngine.denies(level, mob.getType(), pos, spawnReason)) {
            return false;
        }
        return decision;
    }

    public static void onFinalizeSpawn(Mob mob, ServerLevel level, BlockPos pos, EntitySpawnReason reason,
            DifficultyInstance difficulty) {
        MobSpawnDeniedAccessor accessor = (MobSpawnDeniedAccessor) mob;
        // spawnExtraEntity flags extras before calling finalizeSpawn on them, so if this runs for
        // an extra it stops here, and spawnExtraEntity applies the overrides itself.
        if (accessor.easy_mob_spawn_control$isExtraSpawned()) return;

        // The stored reason and difficulty are read later by denySpawnAtAdd, which has no other
        // access to them.
        accessor.easy_mob_spawn_control$setSpawnReason(reason);
        accessor.easy_mob_spawn_control$setDifficulty(difficulty);

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (id == null) return;
        String mobId = id.toString();
        // The variant is resolved and stored first, because the attribute and equipment overrides
        // are looked up per variant.
        String variant = resolveVariant(level, mob, reason);
        applyAttributes(mob, mobId, variant);
        applyEquipment(mob, mobId, variant);
    }

    /**
     * Returns true when the mob was discarded. Checks run in order and the first that denies wins;
     * setDenied flags the mob, so a later call discards it at once without repeating the checks.
     */
    public static boolean denySpawnAtAdd(Mob mob, ServerLevel level) {
        MobSpawnDeniedAccessor accessor = (MobSpawnDeniedAccessor) mob;
        if (accessor.easy_mob_spawn_control$isSpawnDenied()) {
            mob.discard();
            return true;
        }
        // Extras skip every check and all rate scaling, which keeps one expansion from triggering
        // further expansions.
        if (accessor.easy_mob_spawn_control$isExtraSpawned()) return false;

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (id == null) return false;
        String mobId = id.toString();

        // The Ender Dragon is exempt from the global ban only; a dimension ban still removes it.
        if (Storage.bannedMobs.contains(mobId) && !(mob instanceof EnderDragon)) {
            return setDenied(mob);
        }

        String dimensionId = level.dimension().identifier().toString();
        if (Storage.isMobBannedInDimension(dimensionId, mobId)) {
            return setDenied(mob);
        }

        EntitySpawnReason reason = accessor.easy_mob_spawn_control$getSpawnReason();
        DifficultyInstance difficulty = accessor.easy_mob_spawn_control$getDifficulty();

        // Reason is null when onFinalizeSpawn did not record one for this mob; the cap check then
        // does not run.
        if (reason != null && MobCapHandler.shouldDeny(level, mob.getType(), mobId, mob.position(), reason)) {
            return setDenied(mob);
        }

        // The discard chance is rolled at most once per mob because of the checked flag. The flag
        // is also set for STRUCTURE spawns, which never roll, so they are never discarded by this
        // chance. With a chance of 0.25, a roll below 0.25 discards the mob.
        if (!accessor.easy_mob_spawn_control$isDiscardChecked() && Storage.discardChances.containsKey(mobId)) {
            accessor.easy_mob_spawn_control$setDiscardChecked(true);
            if (reason != EntitySpawnReason.STRUCTURE && ThreadLocalRandom.current().nextDouble() < Storage.discardChances.get(mobId)) {
                return setDenied(mob);
            }
        }

        if (reason != null && Storage.isSpawnTypeDisabledForMob(reason, mobId)) {
            return setDenied(mob);
        }

        // Null, EVENT and PATROL reasons face the strict rule check, since they did not pass
        // through applySpawnRuleDecision's normal rule path.
        if (isStrictRuleReason(reason) && strictRuleDenies(mob, level, mob.blockPosition(), mobId)) {
            return setDenied(mob);
        }

        if (reason != null && sparseCheck(mob, level, reason)) {
            return setDenied(mob);
        }

        // Spawn rates and group extras
        MobCategory category = mob.getType().getCategory();
        boolean isMonster = category == MobCategory.MONSTER;
        // A villager or iron golem placed by a village structure is rate-scaled like a
        // chunk-generation spawn.
        boolean villageStructureSpawn = reason == EntitySpawnReason.STRUCTURE
                && VILLAGE_STRUCTURE_MOBS.contains(mobId)
                && isInVillageStructure(level, mob.blockPosition());
        // Natural or chunk-generation spawns inside a matching structure group skip rate scaling
        // and only get group extras.
        boolean configuredStructureSpawn = (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)
                && isConfiguredStructureSpawnAt(level, mob.blockPosition(), mobId);

        if (!configuredStructureSpawn && (reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION
                || villageStructureSpawn)) {
            if (reason == EntitySpawnReason.NATURAL) {
                // Hostile mobs: the rate is scaled against the highest configured rate.
                // Passive mobs: the rate is a pure deny chance, capped at 1.
                double spawnChance = isMonster
                        ? Storage.getSpawnRate(mobId, reason) / Math.max(1.0, Storage.getMaxSpawnRate())
                        : Math.min(1.0, Storage.getSpawnRate(mobId, reason));
                // nextDouble is below 1, so a chance of 1 never denies; a chance of 0 or less
                // always denies.
                if (spawnChance <= 0.0 || ThreadLocalRandom.current().nextDouble() > spawnChance) {
                    return setDenied(mob);
                }
                spawnConfiguredGroupExtras(mob, level, mobId, difficulty);
            } else {
                // Reached for chunk generation and village structure spawns; both read the
                // CHUNK_GENERATION rate.
                double multiplier = Storage.getSpawnRate(mobId, EntitySpawnReason.CHUNK_GENERATION);
                if (multiplier <= 0.0) {
                    return setDenied(mob);
                }
                // Below 1 the rate is a keep chance: 0.4 keeps roughly two mobs in five and
                // creates no copies of this mob.
                if (multiplier < 1.0) {
                    if (ThreadLocalRandom.current().nextDouble() > multiplier) {
                        return setDenied(mob);
                    }
                    if (reason == EntitySpawnReason.CHUNK_GENERATION) {
                        spawnGroupExtras(mob, level, mobId, difficulty);
                    }
                    return false;
                }

                if (reason == EntitySpawnReason.CHUNK_GENERATION) {
                    spawnGroupExtras(mob, level, mobId, difficulty);
                }
                // Worked example: a multiplier of 2.5 gives 1 guaranteed extra plus a 0.5 chance
                // of another, about 2.5 mobs on average; exactly 1 gives no extras.
                int guaranteedExtra = (int) multiplier - 1;
                double fractionalExtra = multiplier - Math.floor(multiplier);
                // Defer creating the extra entities until the current spawn step finishes.
                level.getServer().execute(() -> {
                    // Extras copy the position and rotation the original has when this task runs,
                    // not when it was queued.
                    for (int i = 0; i < guaranteedExtra; i++) {
                        spawnExtraEntity(mob, level, difficulty);
                    }
                    if (ThreadLocalRandom.current().nextDouble() < fractionalExtra) {
                        spawnExtraEntity(mob, level, difficulty);
                    }
                });
            }
        } else if (configuredStructureSpawn) {
            spawnConfiguredGroupExtras(mob, level, mobId, difficulty);
        }

        return false;
    }

    /**
     * Any exception from the structure lookup is treated as not being in a village.
     */
    private static boolean isInVillageStructure(ServerLevel level, BlockPos pos) {
        try {
            return level.structureManager().getStructureWithPieceAt(pos, StructureTags.VILLAGE).isValid();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Appends to entries in place and returns whether anything was added. Each assigned mob that
     * is not globally banned and matches the category adds one weighted entry per valid group
     * whose rule, if any, applies to the biome and whose structure covers pos; several groups can
     * add several entries for one mob.
     */
    public static boolean addStructureSpawnEntries(
            ServerLevel level,
            BlockPos pos,
            Holder<Biome> biome,
            MobCategory category,
            List<Weighted<MobSpawnSettings.SpawnerData>> entries
    ) {
        if (Storage.structureSpawnAssignments.isEmpty()) return false;

        boolean added = false;
        for (Map.Entry<String, Set<String>> assignment : Storage.structureSpawnAssignments.entrySet()) {
            String mobId = assignment.getKey();
            if (Storage.bannedMobs.contains(mobId)) continue;
            EntityType<?> entityType = getEntityType(mobId);
            if (entityType == null || entityType.getCategory() != category) continue;

            Set<String> groupNames = assignment.getValue();
            if (groupNames == null || groupNames.isEmpty()) continue;
            for (String groupName : groupNames) {
                Storage.StructureSpawn spawn = Storage.structureSpawns.get(groupName);
                if (!isValidStructureSpawn(spawn)) continue;
                Storage.SpawnRule rule = spawn.spawnRule != null ? Storage.spawnRules.get(spawn.spawnRule) : null;
                if (rule != null) {
                    // The biome argument may be null; it is then read from the level at pos.
                    Holder<Biome> at = biome != null ? biome : level.getBiome(pos);
                    if (!rule.appliesToBiome(at)) continue;
                }
                if (!matchesConfiguredStructure(level, pos, spawn.structureIds)) continue;
                // An entry with the same type, count range and weight already present is not added
                // again, so calling twice on one list does not double it.
                if (containsSpawnerData(entries, entityType, spawn)) continue;

                entries.add(new Weighted<>(getStructureSpawnerData(mobId, entityType, spawn), spawn.weight));
                added = true;
            }
        }
        return added;
    }

    /**
     * Valid means present, positive weight, non-negative minimum and maximum at least the minimum;
     * min 2 with max 1 is rejected.
     */
    private static boolean isValidStructureSpawn(Storage.StructureSpawn spawn) {
        if (spawn == null) return false;
        if (spawn.weight <= 0) return false;
        if (spawn.minCount < 0) return false;
        return spawn.maxCount >= spawn.minCount;
    }

    /**
     * Malformed or unregistered ids give null instead of throwing.
     */
    private static EntityType<?> getEntityType(String mobId) {
        Identifier id = Identifier.tryParse(mobId);
        if (id == null) return null;
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    private static boolean containsSpawnerData(
            List<Weighted<MobSpawnSettings.SpawnerData>> entries,
            EntityType<?> entityType,
            Storage.StructureSpawn configured
    ) {
        for (Weighted<MobSpawnSettings.SpawnerData> entry : entries) {
            MobSpawnSettings.SpawnerData existing = entry.value();
            if (existing.type() != entityType) continue;
            if (existing.count().minInclusive() != configured.minCount) continue;
            if (existing.count().maxInclusive() != configured.maxCount) continue;
            if (entry.weight() != configured.weight) continue;
            return true;
        }
        return false;
    }

    private static MobSpawnSettings.SpawnerData getStructureSpawnerData(
            String mobId,
            EntityType<?> entityType,
            Storage.StructureSpawn spawn
    ) {
        // Example key: "minecraft:zombie|2|4".
        String key = mobId + "|" + spawn.minCount + "|" + spawn.maxCount;
        return STRUCTURE_SPAWN_DATA.computeIfAbsent(key, ignored -> new MobSpawnSettings.SpawnerData(
                entityType,
                SpawnDataStorage.countOf(spawn.minCount, spawn.maxCount)
        ));
    }

    private static boolean matchesConfiguredStructure(ServerLevel level, BlockPos pos, Set<String> configuredStructureIds) {
        StructureManager structureManager = level.structureManager();
        // An empty or null set matches any structure whose pieces cover pos among the structures
        // starting in pos's chunk.
        if (configuredStructureIds == null || configuredStructureIds.isEmpty()) {
            // blockToSectionCoord divides by 16 rounding down, so block x of -1 lies in chunk -1,
            // not 0.
            int chunkX = SectionPos.blockToSectionCoord(pos.getX());
            int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
            for (StructureStart start : structureManager.startsForStructure(chunkX, chunkZ, structure -> true)) {
                if (structureManager.structureHasPieceAt(pos, start)) {
                    return true;
                }
            }
            return false;
        }

        Registry<Structure> structureRegistry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        for (String configuredId : configuredStructureIds) {
            Identifier id = Identifier.tryParse(configuredId);
            // Ids that do not parse or are not in the structure registry are skipped, not treated
            // as errors.
            if (id == null) continue;
            Structure structure = structureRegistry.getOptional(id).orElse(null);
            if (structure == null) continue;
            if (structureManager.getStructureWithPieceAt(pos.getX(), pos.getY(), pos.getZ(), structure).isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the matching group names a rule that exists in Storage.spawnRules.
     */
    public static boolean hasStructureSpawnRuleAt(ServerLevel level, BlockPos pos, String mobId) {
        if (Storage.structureSpawnAssignments.isEmpty()) return false;

        Storage.StructureSpawn spawn = getMatchingStructureSpawn(level, pos, mobId);
        return spawn != null && spawn.spawnRule != null && Storage.spawnRules.containsKey(spawn.spawnRule);
    }

    public static boolean isConfiguredStructureSpawnAt(ServerLevel level, BlockPos pos, String mobId) {
        if (Storage.structureSpawnAssignments.isEmpty()) return false;
        return getMatchingStructureSpawn(level, pos, mobId) != null;
    }

    /**
     * Returns the first valid group covering pos in the iteration order of the assignment set, so
     * with several matching groups the winner depends on that set's order.
     */
    private static Storage.StructureSpawn getMatchingStructureSpawn(ServerLevel level, BlockPos pos, String mobId) {
        Set<String> groupNames = Storage.structureSpawnAssignments.get(mobId);
        if (groupNames == null || groupNames.isEmpty()) return null;

        for (String groupName : groupNames) {
            Storage.StructureSpawn spawn = Storage.structureSpawns.get(groupName);
            if (!isValidStructureSpawn(spawn) || !matchesConfiguredStructure(level, pos, spawn.structureIds)) continue;
            return spawn;
        }
        return null;
    }

    private static boolean isStrictRuleReason(EntitySpawnReason reason) {
        // A null reason counts as strict, so mobs without a recorded reason still face spawn
        // rules.
        return reason == null
                || reason == EntitySpawnReason.EVENT
                || reason == EntitySpawnReason.PATROL;
    }

    private static boolean strictRuleDenies(Mob mob, ServerLevel level, BlockPos spawnPos, String mobId) {
        if (Storage.spawnRules.isEmpty()) return false;

        Holder<Biome> biome = level.getBiome(spawnPos);
        // Passing true selects the strict form of the rule lookup; a mob with no matching rule is
        // allowed.
        Storage.SpawnRule rule = Storage.getMatchingSpawnRule(mobId, biome, true);
        if (rule == null) return false;

        return !rule.appliesToBiome(biome) || !rule.checkSpawn(level, spawnPos, spawnPos.below());
    }

    /**
     * True blocks the raider from joining. A global ban or a disabled EVENT type denies even
     * without a position; the dimension ban, discard chance and rules need pos.
     */
    public static boolean denyRaidJoin(ServerLevel level, Raider raider, BlockPos pos) {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(raider.getType());
        if (key == null) return false;
        String mobId = key.toString();

        if (Storage.bannedMobs.contains(mobId) || Storage.isSpawnTypeDisabledForMob(EntitySpawnReason.EVENT, mobId)) {
            return true;
        }
        if (pos == null) return false;
        if (Storage.isMobBannedInDimension(level.dimension().identifier().toString(), mobId)) return true;

        MobSpawnDeniedAccessor accessor = (MobSpawnDeniedAccessor) raider;
        Double discardChance = Storage.discardChances.get(mobId);
        if (discardChance != null) {
            // Setting the flag keeps denySpawnAtAdd from rolling the discard chance a second time
            // for this raider.
            accessor.easy_mob_spawn_control$setDiscardChecked(true);
            if (ThreadLocalRandom.current().nextDouble() < discardChance) return true;
        }

        // The rule is checked one block above pos.
        return strictRuleDenies(raider, level, pos.above(), mobId);
    }

    /**
     * Returns true to deny. Monsters are checked only for natural spawns, other categories for
     * natural and chunk-generation spawns; a range of 0 or less turns the check off.
     */
    public static boolean sparseCheck(Mob mob, ServerLevel serverLevel, EntitySpawnReason spawnType) {
        MobCategory category = mob.getType().getCategory();
        boolean isMonster = category == MobCategory.MONSTER;

        int sparseRange;
        boolean shouldCheckSparse;

        if (isMonster) {
            sparseRange = Storage.sparseMobRangeMonsters;
            shouldCheckSparse = spawnType == EntitySpawnReason.NATURAL;
        } else {
            sparseRange = Storage.sparseMobRangeCreatures;
            shouldCheckSparse = spawnType == EntitySpawnReason.NATURAL || spawnType == EntitySpawnReason.CHUNK_GENERATION;
        }

        if (shouldCheckSparse && sparseRange > 0) {
            Vec3 currentPos = mob.position();
            // Later members of a pack accepted in the same tick within 12 blocks pass without the
            // neighbour scan, which would otherwise find their own packmates.
            if (SparsePackTracker.isSamePack(serverLevel, currentPos, mob.getType())) {
                // This is part of the ongoing same pack: allow it without checking neighbors again.
                return false;
            }

            // The box grows by the range on every side; range 8 around a 0.6-wide mob gives a box
            // about 16.6 blocks wide.
            AABB box = mob.getBoundingBox().inflate(sparseRange);

            // Any living, alive entity of the same category other than this mob counts as a
            // neighbouring group.
            boolean tooCloseToOtherGroup = !serverLevel
                    .getEntities(mob, box, (e) -> e instanceof LivingEntity living
                            && living.isAlive()
                            && living.getType().getCategory() == category)
                    .isEmpty();
            if (tooCloseToOtherGroup) return true;
            // Only the first accepted mob of a pack sets the centre; members that passed as same
            // pack leave it in place.
            SparsePackTracker.updatePackCenter(serverLevel, currentPos, mob.getType());
        }
        return false;
    }

    /**
     * Holds one pack at a time across all levels; a new tick, type or dimension replaces it.
     */
    public static class SparsePackTracker {
        private static long lastSpawnGameTime = -1;
        private static Vec3 lastPackCenter = null;
        private static EntityType<?> lastType = null;
        private static Identifier lastDimension = null;

        public static boolean isSamePack(ServerLevel level, Vec3 currentPos, EntityType<?> type) {
            long currentGameTime = level.getGameTime();
            Identifier currentDim = level.dimension().identifier();
            if (currentGameTime == lastSpawnGameTime &&
                    lastPackCenter != null &&
                    lastType == type &&
                    currentDim.equals(lastDimension)) {

                double distSq = currentPos.distanceToSqr(lastPackCenter);

                // Distance squared against 144 means within 12 blocks.
                return distSq <= (12 * 12);
            }
            return false;
        }

        public static void updatePackCenter(ServerLevel level, Vec3 currentPos, EntityType<?> type) {
            lastSpawnGameTime = level.getGameTime();
            lastPackCenter = currentPos;
            lastType = type;
            lastDimension = level.dimension().identifier();
        }
    }

    /**
     * Group size comes from the matching structure group, else a matching biome group, else a
     * spawn data override; with none, nothing happens. Extras are spawned immediately, not
     * deferred. Example: cluster cap 4, min 2, max 8 gives a count from 2 to 8; a count of 6
     * spawns 2 extras.
     */
    private static void spawnConfiguredGroupExtras(Mob mob, ServerLevel level, String mobId, DifficultyInstance difficulty) {
        MobSpawnDeniedAccessor accessor = (MobSpawnDeniedAccessor) mob;
        if (accessor.easy_mob_spawn_control$isExtraSpawned()) return;

        BlockPos pos = mob.blockPosition();
        MobCategory category = mob.getType().getCategory();

        int min;
        int max;
        Storage.StructureSpawn structure = getMatchingStructureSpawn(level, pos, mobId);
        if (structure != null) {
            min = structure.minCount;
            max = structure.maxCount;
        } else {
            Storage.BiomeSpawn biome = getMatchingBiomeSpawn(level, pos, mobId, category);
            if (biome != null) {
                min = biome.minCount;
                max = biome.maxCount;
            } else {
                SpawnDataStorage.SpawnDataOverride override = SpawnDataStorage.overrides.get(mobId);
                if (override == null) return;
                min = override.min();
                max = override.max();
            }
        }

        // Extras exist only when the configured maximum exceeds the mob's own cluster size, which
        // vanilla already fills.
        int cap = Math.max(1, mob.getMaxSpawnClusterSize());
        if (max <= cap) return;
        // Checked before clamping so members of one vanilla group expand only once.
        if (!beginGroupExpansion(level, pos, mobId)) return;

        max = Math.min(max, Const.MAX_GROUP_SPAWN);
        // The minimum is kept between 0 and the clamped maximum, so nextInt below always gets a
        // positive bound.
        min = Math.max(0, Math.min(min, max));
        if (max <= cap) return;

        int count = min + (max > min ? ThreadLocalRandom.current().nextInt(max - min + 1) : 0);
        int extras = Math.max(0, count - cap);
        for (int i = 0; i < extras; i++) {
            spawnExtraEntity(mob, level, difficulty);
        }
    }

    /**
     * Groups that remove default spawns, belong to another category or do not apply to this biome
     * are skipped.
     */
    private static Storage.BiomeSpawn getMatchingBiomeSpawn(ServerLevel level, BlockPos pos, String mobId, MobCategory category) {
        Set<String> groupNames = Storage.biomeSpawnAssignments.get(mobId);
        if (groupNames == null || groupNames.isEmpty()) return null;

        Holder<Biome> biome = level.getBiome(pos);
        for (String groupName : groupNames) {
            Storage.BiomeSpawn spawn = Storage.biomeSpawns.get(groupName);
            if (spawn == null || spawn.isDefaultSpawnsRemover() || spawn.getCategory() != category) continue;
            if (!spawn.appliesToBiome(biome)) continue;
            return spawn;
        }
        return null;
    }

    /**
     * Returns false for the same mob id within 16 blocks in the same tick, otherwise records this
     * call and returns true.
     */
    private static boolean beginGroupExpansion(ServerLevel level, BlockPos pos, String mobId) {
        long tick = level.getGameTime();
        if (tick == lastGroupExpansionTick &&
                mobId.equals(lastGroupExpansionMob) &&
                pos.distSqr(lastGroupExpansionPos) <= 16.0 * 16.0) {
            return false;
        }
        lastGroupExpansionTick = tick;
        lastGroupExpansionPos = pos;
        lastGroupExpansionMob = mobId;
        return true;
    }

    /**
     * Mobs with biome assignments return at once, since spawnConfiguredGroupExtras sizes their
     * groups. A minimum of 0 or less becomes 1 and a maximum of 0 or less becomes the minimum, so
     * an override of 0 and 0 gives 1 to 1 and spawns nothing extra.
     */
    private static void spawnGroupExtras(Mob mob, ServerLevel level, String mobId, DifficultyInstance difficulty) {
        if (Storage.biomeSpawnAssignments.containsKey(mobId)) return; // biome-assigned mobs are handled by spawnConfiguredGroupExtras
        SpawnDataStorage.SpawnDataOverride groupOverride = SpawnDataStorage.overrides.get(mobId);
        if (groupOverride == null) return;

        int cap = Math.max(1, mob.getMaxSpawnClusterSize());
        int groupMin = groupOverride.min() > 0 ? groupOverride.min() : 1;
        int groupMax = groupOverride.max() > 0 ? groupOverride.max() : groupMin;
        if (groupMax <= cap) return;

        groupMax = Math.min(groupMax, Const.MAX_GROUP_SPAWN);
        groupMin = Math.max(0, Math.min(groupMin, groupMax));
        if (groupMax <= cap) return;

        int count = groupMin + (groupMax > groupMin ? ThreadLocalRandom.current().nextInt(groupMax - groupMin + 1) : 0);
        int extras = Math.max(0, count - cap);
        for (int i = 0; i < extras; i++) {
            spawnExtraEntity(mob, level, difficulty);
        }
    }

    /**
     * A fallback built from the level with zero inhabited time, used when the original mob
     * recorded no difficulty.
     */
    private static DifficultyInstance safeDifficulty(ServerLevel level, BlockPos pos, DifficultyInstance difficulty) {
        if (difficulty != null) return difficulty;
        return new DifficultyInstance(
                level.getDifficulty(),
                level.getOverworldClockTime(),
                0L,
                level.getMoonBrightness(pos)
        );
    }

    /**
     * Copies the original's type, position and rotation, reusing its recorded reason or NATURAL.
     * The extra flag is set before finalizeSpawn, so onFinalizeSpawn and denySpawnAtAdd skip it,
     * and the variant, attribute and equipment overrides are applied here instead.
     */
    private static void spawnExtraEntity(Entity original, Level level, DifficultyInstance difficulty) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        EntityType<?> type = original.getType();
        EntitySpawnReason reason = (original instanceof Mob originalMob)
                && ((MobSpawnDeniedAccessor) originalMob).easy_mob_spawn_control$getSpawnReason() != null
                ? ((MobSpawnDeniedAccessor) originalMob).easy_mob_spawn_control$getSpawnReason()
                : EntitySpawnReason.NATURAL;

        // create can return null, for example for a type that cannot be made in this level; then
        // no extra is added.
        Entity extra = type.create(serverLevel, reason);
        if (extra == null) return;

        extra.snapTo(
                original.getX(),
                original.getY(),
                original.getZ(),
                original.getYRot(),
                original.getXRot()
        );

        if (extra instanceof Mob extraMob) {
            ((MobSpawnDeniedAccessor) extraMob).easy_mob_spawn_control$setExtraSpawned(true);
            extraMob.finalizeSpawn(
                    serverLevel,
                    safeDifficulty(serverLevel, original.blockPosition(), difficulty),
                    reason,
                    null
            );
        }

        if (extra instanceof LivingEntity living) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id != null) {
                String variant = resolveVariant(serverLevel, living, reason);
                applyAttributes(living, id.toString(), variant);
                applyEquipment(living, id.toString(), variant);
            }
        }

        ((MobSpawnDeniedAccessor) extra).easy_mob_spawn_control$setExtraSpawned(true);
        level.addFreshEntity(extra);
    }

    /**
     * Runs on the server only. Each entry is filtered by age, where the default admits only adults
     * for Animal and any age otherwise, then rolled against its chance.
     */
    public static void spawnCustomDrops(LivingEntity entity) {
        if (entity.level().isClientSide()) return;

        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) return;
        String mobId = id.toString();

        List<DropStorage.DropEntry> customDrops = DropStorage.getDropsForMob(mobId, VariantStorage.storedVariant(entity));
        if (customDrops == null || customDrops.isEmpty()) return;

        for (DropStorage.DropEntry entry : customDrops) {
            String ageReq = entry.age != null ? entry.age : "default";
            boolean ageMatches = switch (ageReq) {
                case "baby" -> entity.isBaby();
                case "adult" -> !entity.isBaby();
                case "any" -> true;
                default -> entity instanceof Animal ? !entity.isBaby() : true;
            };

            if (ageMatches && ThreadLocalRandom.current().nextDouble() < entry.chance) {
                Item item = BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(entry.itemId)).orElse(null);
                // Item ids that do not resolve are skipped.
                if (item == null) continue;

                // When min is at least max, min is used; otherwise the count is drawn from min to
                // max inclusive.
                int count = entry.min >= entry.max
                        ? entry.min
                        : ThreadLocalRandom.current().nextInt(entry.min, entry.max + 1);
                if (count <= 0) continue;

                int maxStackSize = item.getDefaultMaxStackSize();
                if (maxStackSize > 1) {
                    // Stackable items drop as one stack capped at the stack size, so a count of 80
                    // with a stack size of 64 drops 64.
                    int stackCount = Math.min(count, maxStackSize);
                    ItemStack stack = new ItemStack(item, stackCount);
                    entity.spawnAtLocation((ServerLevel) entity.level(), stack);
                } else {
                    // Unstackable items drop one at a time, each damageable one getting its own
                    // durability roll.
                    for (int i = 0; i < count; i++) {
                        ItemStack stack = new ItemStack(item, 1);
                        if (stack.isDamageableItem()) {
                            int maxDamage = stack.getMaxDamage();
                            int percentage = entry.minDamage >= entry.maxDamage
                                    ? entry.minDamage
                                    : ThreadLocalRandom.current().nextInt(entry.minDamage, entry.maxDamage + 1);
                            percentage = Math.max(0, Math.min(100, percentage)); // Clamp between 0-100

                            // Percentage is remaining durability. With maxDamage 250 and 40,
                            // remaining is 249 times 0.4, giving 99, so damage is 151; 0 keeps 1
                            // durability, and 100 leaves damage 1.
                            int remainingDurability = (int) ((maxDamage - 1) * (percentage / 100.0));
                            remainingDurability = Math.max(1, remainingDurability);

                            int damageTaken = maxDamage - remainingDurability;
                            damageTaken = Math.min(damageTaken, maxDamage - 1);

                            stack.setDamageValue(damageTaken);
                        }
                        entity.spawnAtLocation((ServerLevel) entity.level(), stack);
                    }
                }
            }
        }
    }

    /**
     * A variant already stored on the mob is reused so extras and later calls agree; otherwise one
     * is resolved and stored. Entities that are not mobs get an empty variant.
     */
    private static String resolveVariant(ServerLevel level, Entity entity, EntitySpawnReason spawnType) {
        if (entity instanceof Mob mob) {
            String existing = VariantStorage.storedVariant(mob);
            if (!existing.isEmpty()) return existing;

            String variant = VariantStorage.resolve(level, mob, spawnType);
            VariantStorage.storeVariant(mob, variant);
            return variant;
        }
        return "";
    }

    /**
     * Each slot is rolled on its own against its chance and gets one item picked at random from
     * its list. The applied mark is set whenever a non-empty set exists, even if no slot rolled an
     * item.
     */
    public static void applyEquipment(LivingEntity entity, String mobId, String variant) {
        // Make sure we only apply equipment once per entity
        if (entity.hasAttached(ModAttachments.EQUIPMENT_APPLIED)) return;

        Map<String, EquipmentStorage.EquipmentEntry> equipSet = EquipmentStorage.getEquipmentForMob(mobId, variant);
        if (equipSet == null || equipSet.isEmpty()) return;

        equipSet.forEach((slotName, entry) -> {
            if (entry.itemIds == null || entry.itemIds.isEmpty()) return;

            if (ThreadLocalRandom.current().nextDouble() < entry.chance) {
                EquipmentSlot slot = EquipmentSlot.byName(slotName);
                String randomItemId = entry.itemIds.get(ThreadLocalRandom.current().nextInt(entry.itemIds.size()));
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(randomItemId));

                if (item != null) {
                    entity.setItemSlot(slot, new ItemStack(item));
                }
            }
        });

        entity.setAttached(ModAttachments.EQUIPMENT_APPLIED, true);
    }

    /**
     * Sets base values for each resolvable attribute; ids that do not parse or are not registered
     * are skipped. The empty check comes before the attachment check, so a mob without overrides
     * is never marked.
     */
    public static void applyAttributes(LivingEntity entity, String mobId, String variant) {
        Map<String, Double> overrides = AttributeStorage.getEffectiveAttributes(mobId, variant);
        if (overrides.isEmpty()) return;

        // Make sure it only applies once
        if (entity.hasAttached(ModAttachments.ATTRIBUTES_APPLIED)) return;

        overrides.forEach((attrId, value) -> {
            Identifier id = Identifier.tryParse(attrId);
            if (id == null) return;

            Holder.Reference<Attribute> attr = BuiltInRegistries.ATTRIBUTE.get(id).orElse(null);
            if (attr != null) {
                AttributeInstance instance = entity.getAttribute(attr);
                if (instance != null) {
                    instance.setBaseValue(value);
                    // Any id containing max_health refills health to the new maximum, so the mob
                    // does not spawn below full health.
                    if (attrId.contains("max_health")) {
                        entity.setHealth(entity.getMaxHealth());
                    }
                }
            }
        });

        // Mark the entity so the overrides are not applied again
        entity.setAttached(ModAttachments.ATTRIBUTES_APPLIED, true);
    }

    public static void onServerAboutToStart() {
        updateSpawnCaps();
    }

    public static void updateSpawnCaps() {
        // Do Nothing
    }

    /**
     * Flags the mob so a later denySpawnAtAdd discards it at once, then discards it; returning
     * true lets callers return its result directly.
     */
    private static boolean setDenied(Mob mob) {
        ((MobSpawnDeniedAccessor) mob).easy_mob_spawn_control$setSpawnDenied(true);
        mob.discard();
        return true;
    }
}

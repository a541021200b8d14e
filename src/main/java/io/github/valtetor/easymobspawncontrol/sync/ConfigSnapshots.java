/*
 * Converts a whole-mod configuration snapshot to and from UTF-8 JSON, with a CRC32 checksum over
 * the encoded bytes. latestFromServer copies each static configuration map held by Storage and the
 * attribute, equipment, drop, variant, spawn-data, despawn and mob-cap storages into one
 * ConfigSnapshot. applyToServer runs the other way: it hands each section to its storage's save or
 * setAll method, then reloads Storage, discards loaded entities that the new ban lists cover, and
 * refreshes spawn caps, in that order. The private copy helpers turn a null source into an empty
 * container so absent snapshot fields never reach storage as null.
 */
package io.github.valtetor.easymobspawncontrol.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.AttributeStorage;
import io.github.valtetor.easymobspawncontrol.DespawnStorage;
import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.MobCapStorage;
import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.github.valtetor.easymobspawncontrol.SpawnDataStorage;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;
import io.github.valtetor.easymobspawncontrol.variants.VariantStorage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

import org.slf4j.Logger;

/**
 * Gson encode / decode / CRC32 / aggregate-to-snapshot and snapshot-to-storage.
 *
 * <p>The aggregate {@link ConfigSnapshot} is produced by
 * {@link #latestFromServer()}.  Conversely,
 * {@link #applyToServer(ConfigSnapshot, MinecraftServer)} writes a received
 * snapshot back through {@link Storage} and the runtime maps in the same shape.</p>
 */
public final class ConfigSnapshots {

    /**
     * Only logDecodeError writes to this logger.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * serializeNulls writes null fields as explicit JSON nulls, so the encoded form names every
     * field of ConfigSnapshot, and disableHtmlEscaping keeps characters such as '<', '>', '=' and
     * '&' literal instead of turning them into unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    /**
     * Static helpers only; no instances.
     */
    private ConfigSnapshots() {}

    // ---------- Encode / decode ----------

    public static String toJson(ConfigSnapshot snapshot) {
        return GSON.toJson(snapshot);
    }

    /**
     * The same UTF-8 bytes are what checksum should be given, so both ends hash an identical byte
     * sequence.
     */
    public static byte[] toBytes(ConfigSnapshot snapshot) {
        return toJson(snapshot).getBytes(StandardCharsets.UTF_8);
    }

    public static ConfigSnapshot fromJson(String json) {
        return GSON.fromJson(json, ConfigSnapshot.class);
    }

    /**
     * Decodes with the same charset toBytes used; malformed JSON makes Gson throw, and nothing
     * here catches it.
     */
    public static ConfigSnapshot fromBytes(byte[] bytes) {
        return fromJson(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * CRC32 yields an unsigned 32-bit value held in the low bits of the long, so the result is
     * never negative; equal byte arrays always give equal values.
     */
    public static long checksum(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    // ---------- Server-side aggregation ----------

    /**
     * Build a fresh snapshot of every {@code Storage}-backed config map.
     * The runtime maps are already in memory, so this is mostly a copy
     * into a schema-typed wrapper.
     */
    public static ConfigSnapshot latestFromServer() {
        // A new snapshot on each call; its containers are new objects, so later edits to the
        // storages do not change it.
        ConfigSnapshot s = new ConfigSnapshot();
        s.spawnRates = copyDoubleMap(Storage.spawnRates);
        s.spawnCaps = copyIntMap(Storage.spawnCaps);
        s.dimensionSpawnCaps = copyNestedIntMap(Storage.dimensionSpawnCaps);
        s.bannedMobs = new ArrayList<>(Storage.bannedMobs);
        s.dimensionBannedMobs = copySetMap(Storage.dimensionBannedMobs);
        s.disabledMobSpawnTypes = copyEnumSetMap(Storage.disabledMobSpawnTypes);
        s.biomeBannedMobs = copySetMap(Storage.biomeBannedMobs);
        s.biomeSpawns = copyBiomeSpawns(Storage.biomeSpawns);
        s.biomeSpawnAssignments = copySetMap(Storage.biomeSpawnAssignments);
        s.spawnRules = copySpawnRules(Storage.spawnRules);
        s.spawnRuleAssignments = copySetMap(Storage.spawnRuleAssignments);
        s.structureSpawns = copyStructureSpawns(Storage.structureSpawns);
        s.structureSpawnAssignments = copySetMap(Storage.structureSpawnAssignments);
        s.gatesEnabled = Storage.gatesEnabled;
        s.gateCenters = copyCenters(Storage.gateCenters);
        s.spawnGates = copyGates(Storage.spawnGates);
        s.spawnGateAssignments = copyGateAssignments(Storage.spawnGateAssignments);
        s.discardChances = copyDoubleMap(Storage.discardChances);
        s.attributes = copyNestedDoubleMap(AttributeStorage.mobAttributes);
        s.equipment = copyEquipment(EquipmentStorage.mobEquipment);
        s.drops = copyDrops(DropStorage.mobDrops);
        s.disabledVanillaDrops = new HashSet<>(DropStorage.disabledVanillaDrops);
        // VariantStorage.all() is passed as a Collection, which picks the overload that keys each
        // variant by its own id field.
        s.spawnVariants = copyVariants(VariantStorage.all());
        s.variantEquipment = copyVariantEquipment(EquipmentStorage.variantEquipment);
        s.variantAttributes = copyVariantNestedDoubleMap(AttributeStorage.variantAttributes);
        s.variantDrops = copyVariantDrops(DropStorage.variantDrops);
        // One-level copies: the map is new but its value objects are the ones the storage holds.
        s.spawnData = new HashMap<>(SpawnDataStorage.overrides);
        s.despawn = new HashMap<>(DespawnStorage.despawnRules);
        s.customMobCaps = new HashMap<>(MobCapStorage.mobCaps);
        s.dimensionCustomMobCaps = copyNestedMobCaps(MobCapStorage.dimensionMobCaps);
        // The settings object is placed in the snapshot as returned, without a copy here.
        s.misc = Storage.getMiscSettings();
        return s;
    }

    // ---------- Apply a received snapshot ----------

    /**
     * Persist an incoming snapshot through {@link Storage}'s save
     * methods, then trigger a full runtime reload.  Returns {@code true}
     * on success and {@code false} for a {@code null} snapshot.
     */
    public static boolean applyToServer(ConfigSnapshot snapshot, MinecraftServer server) {
        // A null snapshot is rejected before anything is saved, so storage stays untouched.
        if (snapshot == null) {
            return false;
        }
        // Each section goes to storage in a fresh container, and a field missing from the snapshot
        // is saved as an empty container rather than skipped.
        Storage.saveSpawnRates(copyDoubleMap(snapshot.spawnRates), null);
        Storage.saveSpawnCaps(copyIntMap(snapshot.spawnCaps));

        Storage.saveDimensionSpawnCaps(copyNestedIntMap(snapshot.dimensionSpawnCaps));
        Storage.saveBannedMobs(snapshot.bannedMobs == null ? new ArrayList<>() : new ArrayList<>(snapshot.bannedMobs));
        Storage.saveDimensionBans(copySetMap(snapshot.dimensionBannedMobs));
        Storage.saveDisabledMobSpawnTypes(copyEnumSetMap(snapshot.disabledMobSpawnTypes));
        Storage.saveBannedMobsByBiome(copySetMap(snapshot.biomeBannedMobs));
        Storage.saveBiomeSpawns(copyBiomeSpawns(snapshot.biomeSpawns));
        Storage.saveBiomeSpawnAssignments(copySetMap(snapshot.biomeSpawnAssignments));
        Storage.saveSpawnRules(copySpawnRules(snapshot.spawnRules));
        Storage.saveSpawnRuleAssignments(copySetMap(snapshot.spawnRuleAssignments));
        Storage.saveStructureSpawns(copyStructureSpawns(snapshot.structureSpawns));
        Storage.saveStructureSpawnAssignments(copySetMap(snapshot.structureSpawnAssignments));
        // Unlike latestFromServer, gate definitions and assignments are placed in new containers
        // without calling copy() on each element and without dropping null entries.
        Storage.saveGates(snapshot.gatesEnabled, copyCenters(snapshot.gateCenters),
                snapshot.spawnGates == null ? new HashMap<>() : new HashMap<>(snapshot.spawnGates),
                snapshot.spawnGateAssignments == null ? new ArrayList<>() : new ArrayList<>(snapshot.spawnGateAssignments));
        Storage.saveDiscardChances(copyDoubleMap(snapshot.discardChances));

        // Base and per-variant attributes are handed over together in one call; equipment and
        // drops below follow the same pairing.
        AttributeStorage.setAll(copyNestedDoubleMap(snapshot.attributes),
                copyVariantNestedDoubleMap(snapshot.variantAttributes));
        EquipmentStorage.setAll(copyEquipment(snapshot.equipment),
                copyVariantEquipment(snapshot.variantEquipment));
        DropStorage.setAll(copyDrops(snapshot.drops), copyVariantDrops(snapshot.variantDrops),
                snapshot.disabledVanillaDrops == null ? new HashSet<>() : new HashSet<>(snapshot.disabledVanillaDrops));
        // The Map overload of copyVariants is used here; only its values are passed on, so the
        // snapshot's map keys do not reach VariantStorage.
        VariantStorage.setAll(new ArrayList<>(copyVariants(snapshot.spawnVariants).values()));
        // These storages expose public static fields: each is replaced with a fresh map, then its
        // save() is called.
        SpawnDataStorage.overrides = snapshot.spawnData == null ? new HashMap<>() : new HashMap<>(snapshot.spawnData);
        SpawnDataStorage.save();
        DespawnStorage.despawnRules = snapshot.despawn == null ? new HashMap<>() : new HashMap<>(snapshot.despawn);
        DespawnStorage.save();
        MobCapStorage.mobCaps = snapshot.customMobCaps == null ? new HashMap<>() : new HashMap<>(snapshot.customMobCaps);
        // Both mob-cap maps are replaced before the single save() call that follows.
        MobCapStorage.dimensionMobCaps = copyNestedMobCaps(snapshot.dimensionCustomMobCaps);
        MobCapStorage.save();
        // An absent misc section is saved as a default-constructed MiscSettings.
        Storage.saveMisc(snapshot.misc == null ? new Storage.MiscSettings() : snapshot.misc);
        // Reload so every in-memory map reflects the new state before
        // the runtime caches are rebuilt below.
        Storage.reload();

        // Remove currently-loaded entities matching the new ban lists.
        removeBannedEntities(server);

        // Runs after the reload, so spawn caps are rebuilt from the just-saved values.
        ServerEventsHandler.updateSpawnCaps();

        // No other path returns false; any failure in the saves above propagates as an exception.
        return true;
    }

    /**
     * Discard every loaded entity that currently violates the (freshly
     * reloaded) ban lists.  Runs on the server thread and uses
     * {@link net.minecraft.world.entity.Entity.RemovalReason#DISCARDED}.
     */
    public static void removeBannedEntities(MinecraftServer server) {
        // Without a server there are no loaded entities to check, so the call does nothing.
        if (server == null) return;
        // executeBlocking runs the task on the server thread and waits for it to finish, so the
        // removal is complete before this method returns.
        server.executeBlocking(() -> {
            for (ServerLevel serverLevel : server.getAllLevels()) {
                // The level's dimension id string, for example "minecraft:the_nether", is the key
                // the per-dimension ban check uses.
                String dimensionId = serverLevel.dimension().identifier().toString();
                // Collect first, remove afterwards, so the entity
                // iteration is not modified while it runs.
                List<Entity> bannedEntities = new ArrayList<>();
                for (Entity entity : serverLevel.getAllEntities()) {
                    // Registry keys give strings like "minecraft:zombie", the same form the ban
                    // lists are checked against.
                    Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                    // An entity type with no registry key cannot match any ban entry, so it is
                    // skipped.
                    if (key == null) continue;
                    String mobId = key.toString();
                    // A global ban is enough; the continue keeps the entity from also being
                    // checked, and added a second time, by the dimension rule.
                    if (Storage.bannedMobs.contains(mobId)) {
                        bannedEntities.add(entity);
                        continue;
                    }
                    if (Storage.isMobBannedInDimension(dimensionId, mobId)) {
                        bannedEntities.add(entity);
                    }
                }
                for (Entity entity : bannedEntities) {
                    // DISCARDED removes the entity outright rather than killing it.
                    entity.remove(Entity.RemovalReason.DISCARDED);
                }
            }
        });
    }

    // ---------- Deep-copy helpers ----------

    private static Map<String, Double> copyDoubleMap(Map<String, Double> src) {
        // Shallow copy: a null map becomes an empty HashMap, otherwise the same entries go into a
        // new HashMap.
        return src == null ? new HashMap<>() : new HashMap<>(src);
    }

    private static Map<String, Integer> copyIntMap(Map<String, Integer> src) {
        return src == null ? new HashMap<>() : new HashMap<>(src);
    }

    private static Map<String, Map<String, Integer>> copyNestedIntMap(Map<String, Map<String, Integer>> src) {
        Map<String, Map<String, Integer>> out = new HashMap<>();
        if (src == null) return out;
        // Entries with a null key or inner map are skipped; the source is left as it is.
        // Inner maps are copied too, so edits to the result do not reach the source's inner maps.
        src.forEach((k, v) -> {
            if (k != null && v != null) out.put(k, copyIntMap(v));
        });
        return out;
    }

    private static Map<String, Set<String>> copySetMap(Map<String, Set<String>> src) {
        // LinkedHashMap and LinkedHashSet keep the source's iteration order; an entry such as
        // "minecraft:plains" -> null is dropped.
        Map<String, Set<String>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Set<String>> e : src.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            out.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        return out;
    }

    /**
     * Only the first two numbers of each center are kept: [10.5, -4.0, 64.0] becomes [10.5, -4.0],
     * while an entry with fewer than two numbers is dropped.
     */
    private static Map<String, double[]> copyCenters(Map<String, double[]> src) {
        Map<String, double[]> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, double[]> entry : src.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().length < 2) continue;
            out.put(entry.getKey(), new double[] {entry.getValue()[0], entry.getValue()[1]});
        }
        return out;
    }

    /**
     * Each definition goes through its own copy(), so the result holds its own objects rather than
     * the source's references.
     */
    private static Map<String, GateDefinition> copyGates(Map<String, GateDefinition> src) {
        Map<String, GateDefinition> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, GateDefinition> entry : src.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            out.put(entry.getKey(), entry.getValue().copy());
        }
        return out;
    }

    /**
     * Order is kept and null assignments are dropped; each remaining one goes through copy().
     */
    private static List<GateAssignment> copyGateAssignments(List<GateAssignment> src) {
        List<GateAssignment> out = new ArrayList<>();
        if (src == null) return out;
        for (GateAssignment assignment : src) {
            if (assignment != null) out.add(assignment.copy());
        }
        return out;
    }

    /**
     * Same filtering and ordering as copySetMap, keyed by spawn reason instead of a string id.
     */
    private static Map<EntitySpawnReason, Set<String>> copyEnumSetMap(Map<EntitySpawnReason, Set<String>> src) {
        Map<EntitySpawnReason, Set<String>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<EntitySpawnReason, Set<String>> e : src.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            out.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        }
        return out;
    }

    /**
     * These three copies are one level deep: the map is new, the BiomeSpawn, SpawnRule or
     * StructureSpawn values are shared with the source.
     */
    private static Map<String, Storage.BiomeSpawn> copyBiomeSpawns(Map<String, Storage.BiomeSpawn> src) {
        return src == null ? new HashMap<>() : new HashMap<>(src);
    }

    private static Map<String, Storage.SpawnRule> copySpawnRules(Map<String, Storage.SpawnRule> src) {
        return src == null ? new HashMap<>() : new HashMap<>(src);
    }

    private static Map<String, Storage.StructureSpawn> copyStructureSpawns(Map<String, Storage.StructureSpawn> src) {
        return src == null ? new HashMap<>() : new HashMap<>(src);
    }

    /**
     * Unlike copyNestedIntMap, nothing is filtered: a null inner map becomes an empty map through
     * copyDoubleMap, and a null key is kept.
     */
    private static Map<String, Map<String, Double>> copyNestedDoubleMap(Map<String, Map<String, Double>> src) {
        Map<String, Map<String, Double>> out = new HashMap<>();
        if (src == null) return out;
        src.forEach((k, v) -> out.put(k, copyDoubleMap(v)));
        return out;
    }

    /**
     * Two levels are copied, the outer mob map and each mob's inner map; the EquipmentEntry
     * objects themselves are shared.
     */
    private static Map<String, Map<String, EquipmentStorage.EquipmentEntry>> copyEquipment(Map<String, Map<String, EquipmentStorage.EquipmentEntry>> src) {
        Map<String, Map<String, EquipmentStorage.EquipmentEntry>> out = new HashMap<>();
        if (src == null) return out;
        src.forEach((mob, equipment) -> out.put(mob, new HashMap<>(equipment)));
        return out;
    }

    /**
     * Each mob's drop list becomes a new ArrayList in the same order; the DropEntry objects are
     * shared.
     */
    private static Map<String, List<DropStorage.DropEntry>> copyDrops(Map<String, List<DropStorage.DropEntry>> src) {
        Map<String, List<DropStorage.DropEntry>> out = new HashMap<>();
        if (src == null) return out;
        src.forEach((mob, drops) -> out.put(mob, new ArrayList<>(drops)));
        return out;
    }

    /**
     * Variants are keyed by their id field; if two share an id, the later copy replaces the
     * earlier value while the key keeps its first position, so [a:1, b, a:2] gives {a:2, b}.
     */
    private static Map<String, SpawnVariant> copyVariants(Collection<SpawnVariant> src) {
        Map<String, SpawnVariant> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (SpawnVariant variant : src) {
            if (variant != null) out.put(variant.id, variant.copy());
        }
        return out;
    }

    /**
     * Keys come from the map rather than the variant's id field, and entries with a null key or
     * value are dropped.
     */
    private static Map<String, SpawnVariant> copyVariants(Map<String, SpawnVariant> src) {
        Map<String, SpawnVariant> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, SpawnVariant> entry : src.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                out.put(entry.getKey(), entry.getValue().copy());
            }
        }
        return out;
    }

    /**
     * Copies variant -> mob -> inner-map levels; null keys or values are dropped at the two outer
     * levels, and a variant whose mobs were all dropped is still kept with an empty map.
     */
    private static Map<String, Map<String, Map<String, EquipmentStorage.EquipmentEntry>>> copyVariantEquipment(
            Map<String, Map<String, Map<String, EquipmentStorage.EquipmentEntry>>> src) {
        Map<String, Map<String, Map<String, EquipmentStorage.EquipmentEntry>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, Map<String, EquipmentStorage.EquipmentEntry>>> variant : src.entrySet()) {
            if (variant.getKey() == null || variant.getValue() == null) continue;
            Map<String, Map<String, EquipmentStorage.EquipmentEntry>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, EquipmentStorage.EquipmentEntry>> mob : variant.getValue().entrySet()) {
                if (mob.getKey() != null && mob.getValue() != null) {
                    byMob.put(mob.getKey(), new HashMap<>(mob.getValue()));
                }
            }
            out.put(variant.getKey(), byMob);
        }
        return out;
    }

    /**
     * Same three-level shape and null handling as copyVariantEquipment, with attribute values at
     * the innermost level.
     */
    private static Map<String, Map<String, Map<String, Double>>> copyVariantNestedDoubleMap(
            Map<String, Map<String, Map<String, Double>>> src) {
        Map<String, Map<String, Map<String, Double>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, Map<String, Double>>> variant : src.entrySet()) {
            if (variant.getKey() == null || variant.getValue() == null) continue;
            Map<String, Map<String, Double>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Double>> mob : variant.getValue().entrySet()) {
                if (mob.getKey() != null && mob.getValue() != null) {
                    byMob.put(mob.getKey(), new HashMap<>(mob.getValue()));
                }
            }
            out.put(variant.getKey(), byMob);
        }
        return out;
    }

    /**
     * Same shape again; the innermost drop lists are copied into new ArrayLists in their original
     * order.
     */
    private static Map<String, Map<String, List<DropStorage.DropEntry>>> copyVariantDrops(
            Map<String, Map<String, List<DropStorage.DropEntry>>> src) {
        Map<String, Map<String, List<DropStorage.DropEntry>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, List<DropStorage.DropEntry>>> variant : src.entrySet()) {
            if (variant.getKey() == null || variant.getValue() == null) continue;
            Map<String, List<DropStorage.DropEntry>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, List<DropStorage.DropEntry>> mob : variant.getValue().entrySet()) {
                if (mob.getKey() != null && mob.getValue() != null) {
                    byMob.put(mob.getKey(), new ArrayList<>(mob.getValue()));
                }
            }
            out.put(variant.getKey(), byMob);
        }
        return out;
    }

    /**
     * Dimensions with a null id or rule map are skipped; each rule map is copied one level deep,
     * so MobCapRule objects are shared.
     */
    private static Map<String, Map<String, MobCapStorage.MobCapRule>> copyNestedMobCaps(
            Map<String, Map<String, MobCapStorage.MobCapRule>> src) {
        Map<String, Map<String, MobCapStorage.MobCapRule>> out = new HashMap<>();
        if (src == null) return out;
        src.forEach((dim, map) -> {
            if (dim == null || map == null) return;
            out.put(dim, new HashMap<>(map));
        });
        return out;
    }

    /**
     * The path is logged as context, and the throwable, passed last, is logged with its stack
     * trace by SLF4J.
     */
    public static void logDecodeError(Throwable t, Path contextPath) {
        LOGGER.error("Failed to decode config snapshot {}", contextPath, t);
    }
}

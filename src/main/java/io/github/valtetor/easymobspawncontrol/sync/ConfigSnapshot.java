/*
 * Plain data holder for the mod settings that SyncServerStreams streams to players on fetch and
 * parses from JSON and applies on save. All fields are public and mutable, and each starts as an
 * empty collection, true, or a default settings object, so a freshly built snapshot has no null
 * fields. LinkedHashMap fields keep insertion order, while HashMap and HashSet fields have no
 * defined order.
 */
package io.github.valtetor.easymobspawncontrol.sync;

import io.github.valtetor.easymobspawncontrol.DespawnStorage;
import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.MobCapStorage;
import io.github.valtetor.easymobspawncontrol.SpawnDataStorage;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EntitySpawnReason;

/**
 * The set of mod settings that travels over the sync protocol.
 *
 * <p>Reuses the storage record types for its entries rather than declaring
 * parallel wire types.
 */
public class ConfigSnapshot {

    // ----- General -----
    public Map<String, Double> spawnRates = new HashMap<>();
    /**
     * The nested map adds one more string key level above the same string-to-integer shape as the
     * flat caps.
     */
    public Map<String, Integer> spawnCaps = new HashMap<>();
    public Map<String, Map<String, Integer>> dimensionSpawnCaps = new HashMap<>();

    // ----- Bans -----
    public List<String> bannedMobs = new ArrayList<>();
    public Map<String, Set<String>> dimensionBannedMobs = new HashMap<>();
    /**
     * Keys are EntitySpawnReason constants, so only reasons that enum defines can appear here.
     */
    public Map<EntitySpawnReason, Set<String>> disabledMobSpawnTypes = new HashMap<>();

    // ----- Spawns -----
    public Map<String, Set<String>> biomeBannedMobs = new HashMap<>();
    public Map<String, Storage.BiomeSpawn> biomeSpawns = new HashMap<>();
    /**
     * The values are sets, so assigning the same entry twice to one key leaves a single element.
     */
    public Map<String, Set<String>> biomeSpawnAssignments = new HashMap<>();
    public Map<String, Storage.SpawnRule> spawnRules = new HashMap<>();
    public Map<String, Set<String>> spawnRuleAssignments = new HashMap<>();
    public Map<String, Storage.StructureSpawn> structureSpawns = new HashMap<>();
    public Map<String, Set<String>> structureSpawnAssignments = new HashMap<>();

    // ----- Gates -----
    public boolean gatesEnabled = true;
    /**
     * A LinkedHashMap keeps entries in the order they were put, unlike the HashMap fields above.
     */
    public Map<String, double[]> gateCenters = new LinkedHashMap<>();
    public Map<String, GateDefinition> spawnGates = new LinkedHashMap<>();
    /**
     * A list keeps order and allows duplicate assignments, unlike the set-valued assignment maps.
     */
    public List<GateAssignment> spawnGateAssignments = new ArrayList<>();

    // ----- Other Options -----
    public Map<String, Double> discardChances = new HashMap<>();
    public Map<String, Map<String, Double>> attributes = new HashMap<>();
    public Map<String, Map<String, EquipmentStorage.EquipmentEntry>> equipment = new HashMap<>();
    public Map<String, List<DropStorage.DropEntry>> drops = new HashMap<>();
    /**
     * A set, so repeated entries collapse to one.
     */
    public Set<String> disabledVanillaDrops = new HashSet<>();
    public Map<String, SpawnVariant> spawnVariants = new LinkedHashMap<>();
    /**
     * Three string key levels sit above each equipment entry, one more than the plain equipment
     * map.
     */
    public Map<String, Map<String, Map<String, EquipmentStorage.EquipmentEntry>>> variantEquipment = new LinkedHashMap<>();
    public Map<String, Map<String, Map<String, Double>>> variantAttributes = new LinkedHashMap<>();
    public Map<String, Map<String, List<DropStorage.DropEntry>>> variantDrops = new LinkedHashMap<>();

    // ----- Spawn Data / Despawn / Mob Caps -----
    public Map<String, SpawnDataStorage.SpawnDataOverride> spawnData = new HashMap<>();
    public Map<String, DespawnStorage.DespawnRule> despawn = new HashMap<>();
    public Map<String, MobCapStorage.MobCapRule> customMobCaps = new HashMap<>();
    /**
     * The nested map adds one outer string key level above the same shape as the flat custom caps.
     */
    public Map<String, Map<String, MobCapStorage.MobCapRule>> dimensionCustomMobCaps = new HashMap<>();

    // ----- Misc -----
    public Storage.MiscSettings misc = new Storage.MiscSettings();
}

/*
 * Keeps an editable working copy of the whole mob-spawn configuration for the GUI, so edits can be
 * made and then either kept or thrown away. The no-argument constructor fills it from the static
 * storage classes, while the long constructor fills it from maps the caller passes in. Screens
 * then change the public fields directly or through the helper methods, which also keep related
 * maps in step, such as a spawn definition and the assignments that name it. applyChanges is the
 * only method here that writes back: it either sends a serialized snapshot to the server or saves
 * into the storage classes locally, reloads them and cleans up the running integrated server.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.AttributeStorage;
import io.github.valtetor.easymobspawncontrol.DespawnStorage;
import io.github.valtetor.easymobspawncontrol.DespawnStorage.DespawnRule;
import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.EquipmentStorage.EquipmentEntry;
import io.github.valtetor.easymobspawncontrol.MobCapStorage;
import io.github.valtetor.easymobspawncontrol.MobCapStorage.MobCapRule;
import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.github.valtetor.easymobspawncontrol.SpawnDataStorage;
import io.github.valtetor.easymobspawncontrol.SpawnDataStorage.SpawnDataOverride;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.network.ClientSyncStreams;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshots;
import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;

public class PreviewDataManager {
    /**
     * Upper bound used by the spawn-rate editor. Each constructor sets it, and setSpawnRate only
     * ever raises it, so no method here lowers it.
     */
    public double maxSpawnRate = 1.0;

    // Current preview state
    public final Map<String, Double> spawnRates = new HashMap<>();
    /**
     * A list rather than a set so that order is kept; setBanned adds an id only when it is not
     * already present, but the constructors copy whatever they are given.
     */
    public final ArrayList<String> bans = new ArrayList<>();
    public final Map<String, Integer> mobCaps = new HashMap<>();
    /**
     * Dimension id to a map of per-category caps; each inner map is a separate copy owned by this
     * instance.
     */
    public final Map<String, Map<String, Integer>> dimMobCaps = new HashMap<>();
    public final Map<String, Set<String>> dimBans = new HashMap<>();
    /**
     * Spawn reason to the set of mob ids whose spawns for that reason are disabled;
     * removeMissingPreviewMobIds drops a reason once its set is empty.
     */
    public final Map<EntitySpawnReason, Set<String>> disabledSpawnTypes = new HashMap<>();

    // Biome/structure spawns
    public Map<String, Storage.BiomeSpawn> biomeSpawns = new HashMap<>();
    public Map<String, Set<String>> biomeBans = new HashMap<>();
    public Map<String, Storage.SpawnRule> spawnRules = new HashMap<>();
    /**
     * These assignment maps are keyed by mob id and hold the names of the definitions applied to
     * that mob; the remove* methods delete a mob's entry once its last name is gone.
     */
    public Map<String, Set<String>> biomeSpawnAssignments = new HashMap<>();
    public Map<String, Set<String>> spawnRuleAssignments = new HashMap<>();
    public Map<String, Storage.StructureSpawn> structureSpawns = new HashMap<>();
    public Map<String, Set<String>> structureSpawnAssignments = new HashMap<>();

    public boolean gatesEnabled = true;
    /**
     * Insertion-ordered; putAll keeps the same double[] instances, so writing into one of the
     * arrays also changes the map it came from.
     */
    public Map<String, double[]> gateCenters = new LinkedHashMap<>();
    public Map<String, GateDefinition> spawnGates = new LinkedHashMap<>();
    /**
     * Each assignment links a gate id to a mob selector, which is either an exact type (mobs.type)
     * or a broader selector such as a tag; the gate helpers below treat the two kinds differently.
     */
    public List<GateAssignment> spawnGateAssignments = new ArrayList<>();

    public Map<String, SpawnVariant> spawnVariants = new LinkedHashMap<>();
    /**
     * Variant data is nested as variant id, then mob id, then that mob's own entries; the outer
     * two levels keep insertion order.
     */
    public Map<String, Map<String, Map<String, EquipmentEntry>>> variantEquipment = new LinkedHashMap<>();
    public Map<String, Map<String, Map<String, Double>>> variantAttributes = new LinkedHashMap<>();
    public Map<String, Map<String, List<DropStorage.DropEntry>>> variantDrops = new LinkedHashMap<>();

    public final Map<String, Map<String, Double>> attributes = new HashMap<>();

    public final Map<String, Double> discardChances = new HashMap<>();

    public final Map<String, SpawnDataOverride> spawnData = new HashMap<>();
    public final Map<String, Map<String, EquipmentEntry>> equipment = new HashMap<>();
    public final Map<String, List<DropStorage.DropEntry>> drops = new HashMap<>();
    public final Set<String> disabledVanillaDrops = new HashSet<>();
    public final Map<String, DespawnRule> despawn = new HashMap<>();
    public final Map<String, MobCapRule> customMobCaps = new HashMap<>();
    public final Map<String, Map<String, MobCapRule>> dimCustomMobCaps = new HashMap<>();

    public Storage.MiscSettings misc = new Storage.MiscSettings();

    /**
     * Starts from the values currently in the static storage classes.
     */
    public PreviewDataManager() {
        loadFromStorage();
    }

    /**
     * Builds the working copy from caller-supplied maps, for example a configuration received from
     * elsewhere instead of read from local storage. Only dimensionSpawnCaps, gateCenters,
     * spawnGateAssignments, the gate and variant maps and misc are null-checked; every other
     * argument must be non-null, or a NullPointerException is thrown.
     */
    public PreviewDataManager(Map<String, Double> spawnRates, List<String> bans, Map<String, Integer> spawnCaps,
                              Map<String, Map<String, Integer>> dimensionSpawnCaps,
                              Map<String, Set<String>> dimensionBans,
                              Map<EntitySpawnReason, Set<String>> disabledMobSpawnTypes,
                              Map<String, Storage.BiomeSpawn> mobBiomeSpawns,
                              Map<String, Set<String>> bannedMobsByBiome,
                              Map<String, Storage.SpawnRule> spawnRules,
                              Map<String, Set<String>> biomeSpawnAssignments,
                              Map<String, Set<String>> spawnRuleAssignments,
                              Map<String, Storage.StructureSpawn> structureSpawns,
                              Map<String, Set<String>> structureSpawnAssignments,
                              Map<String, Double> discardChances,
                              Map<String, Map<String, Double>> attributes,
                              Map<String, Map<String, EquipmentEntry>> equipment,
                              Map<String, List<DropStorage.DropEntry>> drops,
                              Set<String> disabledVanillaDrops,
                              Map<String, SpawnDataOverride> spawnData,
                              Map<String, DespawnStorage.DespawnRule> despawn,
                              Map<String, MobCapStorage.MobCapRule> customMobCaps,
                              Map<String, Map<String, MobCapStorage.MobCapRule>> dimCustomMobCaps,
                              boolean gatesEnabled,
                              Map<String, double[]> gateCenters,
                              Map<String, GateDefinition> spawnGates,
                              List<GateAssignment> spawnGateAssignments,
                              Map<String, SpawnVariant> spawnVariants,
                              Map<String, Map<String, Map<String, EquipmentEntry>>> variantEquipment,
                              Map<String, Map<String, Map<String, Double>>> variantAttributes,
                              Map<String, Map<String, List<DropStorage.DropEntry>>> variantDrops,
                              Storage.MiscSettings misc) {
        // Takes the largest supplied rate, or 1.0 when there are none, and rounds it through float
        // precision. For example, rates {a=2.5, b=0.3} give 2.5, while a single rate of 0.5 gives
        // 0.5.
        this.maxSpawnRate = spawnRates.values().stream().max(Double::compareTo).orElse(1.0).floatValue();
        this.spawnRates.putAll(spawnRates);
        this.bans.addAll(bans);
        this.mobCaps.putAll(spawnCaps);
        if (dimensionSpawnCaps != null) {
            // A null inner map becomes an empty one, so every dimension key keeps a map that later
            // edits can use.
            dimensionSpawnCaps.forEach((k, v) -> this.dimMobCaps.put(k, v == null ? new HashMap<>() : new HashMap<>(v)));
        }
        // putAll copies only the outer map; the inner sets stay shared with the caller's map, so
        // in-place edits such as removeMissingPreviewMobIds also change the caller's sets.
        this.dimBans.putAll(dimensionBans);
        this.disabledSpawnTypes.putAll(disabledMobSpawnTypes);
        this.biomeSpawns.putAll(mobBiomeSpawns);
        this.biomeBans.putAll(bannedMobsByBiome);
        this.spawnRules.putAll(spawnRules);
        this.biomeSpawnAssignments.putAll(biomeSpawnAssignments);
        this.spawnRuleAssignments.putAll(spawnRuleAssignments);
        this.structureSpawns.putAll(structureSpawns);
        this.structureSpawnAssignments.putAll(structureSpawnAssignments);
        this.discardChances.putAll(discardChances);
        this.attributes.putAll(attributes);
        this.equipment.putAll(equipment);
        this.drops.putAll(drops);
        this.disabledVanillaDrops.addAll(disabledVanillaDrops);
        this.spawnData.putAll(spawnData);
        this.despawn.putAll(despawn);
        this.customMobCaps.putAll(customMobCaps);
        // Each dimension gets its own inner map, but a null inner map here throws, unlike the
        // dimensionSpawnCaps handling above.
        dimCustomMobCaps.forEach((k, v) -> this.dimCustomMobCaps.put(k, new HashMap<>(v)));
        this.gatesEnabled = gatesEnabled;
        if (gateCenters != null) this.gateCenters.putAll(gateCenters);
        // Entries with a null key or value are dropped and each definition is copied, so gate
        // edits stay inside this instance.
        copyGates(spawnGates).forEach(this.spawnGates::put);
        if (spawnGateAssignments != null) {
            for (GateAssignment a : spawnGateAssignments) {
                // Null assignments are skipped and the rest are copied one by one.
                if (a != null) this.spawnGateAssignments.add(a.copy());
            }
        }
        copyVariants(spawnVariants).forEach(this.spawnVariants::put);
        copyVariantEquipment(variantEquipment).forEach(this.variantEquipment::put);
        copyVariantAttributes(variantAttributes).forEach(this.variantAttributes::put);
        copyVariantDrops(variantDrops).forEach(this.variantDrops::put);
        // A null misc gives default settings instead of null.
        this.misc = copyMisc(misc);
    }

    /**
     * Loads from the static stores. The ban, spawn-type and assignment sets are copied, because the
     * dialogs and the remove* methods edit them in place and a cancelled edit must not reach
     * Storage. Attributes, equipment, drops, dimension caps, gates and variant data get their own
     * inner containers too.
     */
    private void loadFromStorage() {
        // The ceiling comes from Storage itself and is not recalculated from the loaded rates.
        this.maxSpawnRate = Storage.getMaxSpawnRate();
        this.spawnRates.putAll(Storage.spawnRates);
        this.bans.addAll(Storage.bannedMobs);
        this.mobCaps.putAll(Storage.spawnCaps);
        Storage.dimensionSpawnCaps.forEach((k, v) -> this.dimMobCaps.put(k, new HashMap<>(v)));
        Storage.dimensionBannedMobs.forEach((k, v) -> this.dimBans.put(k, new LinkedHashSet<>(v)));
        Storage.biomeBannedMobs.forEach((k, v) -> this.biomeBans.put(k, new LinkedHashSet<>(v)));
        Storage.disabledMobSpawnTypes.forEach((k, v) -> this.disabledSpawnTypes.put(k, new LinkedHashSet<>(v)));
        // Only the map is copied; the BiomeSpawn, SpawnRule and StructureSpawn objects are the
        // same instances Storage holds.
        this.biomeSpawns.putAll(Storage.biomeSpawns);
        this.spawnRules.putAll(Storage.spawnRules);
        Storage.biomeSpawnAssignments.forEach((k, v) -> this.biomeSpawnAssignments.put(k, new LinkedHashSet<>(v)));
        Storage.spawnRuleAssignments.forEach((k, v) -> this.spawnRuleAssignments.put(k, new LinkedHashSet<>(v)));
        this.structureSpawns.putAll(Storage.structureSpawns);
        Storage.structureSpawnAssignments.forEach((k, v) -> this.structureSpawnAssignments.put(k, new LinkedHashSet<>(v)));
        this.discardChances.putAll(Storage.discardChances);

        AttributeStorage.mobAttributes.forEach((k, v) -> this.attributes.put(k, new HashMap<>(v)));
        EquipmentStorage.mobEquipment.forEach((k, v) -> this.equipment.put(k, new HashMap<>(v)));
        DropStorage.mobDrops.forEach((k, v) -> this.drops.put(k, new ArrayList<>(v)));
        this.disabledVanillaDrops.addAll(DropStorage.disabledVanillaDrops);

        // Override objects are shared with SpawnDataStorage; only the map is new.
        this.spawnData.putAll(SpawnDataStorage.overrides);

        this.despawn.putAll(DespawnStorage.despawnRules);
        this.customMobCaps.putAll(MobCapStorage.mobCaps);
        MobCapStorage.dimensionMobCaps.forEach((k, v) -> this.dimCustomMobCaps.put(k, new HashMap<>(v)));
        this.gatesEnabled = Storage.gatesEnabled;
        this.gateCenters.putAll(Storage.gateCenters);
        copyGates(Storage.spawnGates).forEach(this.spawnGates::put);
        for (GateAssignment a : Storage.spawnGateAssignments) {
            if (a != null) this.spawnGateAssignments.add(a.copy());
        }
        // Variants are keyed by their own id, and each is copied so that edits such as
        // renameVariant do not change the stored instance.
        for (SpawnVariant v : io.github.valtetor.easymobspawncontrol.variants.VariantStorage.all()) {
            if (v != null) this.spawnVariants.put(v.id, v.copy());
        }
        copyVariantEquipment(EquipmentStorage.variantEquipment).forEach(this.variantEquipment::put);
        copyVariantAttributes(AttributeStorage.variantAttributes).forEach(this.variantAttributes::put);
        copyVariantDrops(DropStorage.variantDrops).forEach(this.variantDrops::put);
        // Takes whatever object getMiscSettings returns, without passing it through copyMisc as
        // the other constructor does.
        this.misc = Storage.getMiscSettings();
    }

    // ==========================================
    // Save / Network Data Helpers
    // ==========================================
    public ConfigSnapshot toSnapshot() {
        // Builds the value that applyChanges serializes for the server. Each top-level map or list
        // is new, but most inner sets, maps and value objects are still this instance's own;
        // dimension mob caps, gates, assignments and variant data are copied one level deeper.
        ConfigSnapshot s = new ConfigSnapshot();
        s.spawnRates = new HashMap<>(spawnRates);
        s.spawnCaps = new HashMap<>(mobCaps);
        s.dimensionSpawnCaps = new HashMap<>(dimMobCaps);
        s.bannedMobs = new ArrayList<>(bans);
        s.dimensionBannedMobs = new HashMap<>(dimBans);
        s.disabledMobSpawnTypes = new HashMap<>(disabledSpawnTypes);
        s.biomeBannedMobs = new HashMap<>(biomeBans);
        s.biomeSpawns = new HashMap<>(biomeSpawns);
        s.biomeSpawnAssignments = new HashMap<>(biomeSpawnAssignments);
        s.spawnRules = new HashMap<>(spawnRules);
        s.spawnRuleAssignments = new HashMap<>(spawnRuleAssignments);
        s.structureSpawns = new HashMap<>(structureSpawns);
        s.structureSpawnAssignments = new HashMap<>(structureSpawnAssignments);
        s.discardChances = new HashMap<>(discardChances);
        s.attributes = new HashMap<>(attributes);
        s.equipment = new HashMap<>(equipment);
        s.drops = new HashMap<>(drops);
        s.disabledVanillaDrops = new HashSet<>(disabledVanillaDrops);
        s.spawnData = new HashMap<>(spawnData);
        s.despawn = new HashMap<>(despawn);
        s.customMobCaps = new HashMap<>(customMobCaps);
        s.dimensionCustomMobCaps = new HashMap<>();
        dimCustomMobCaps.forEach((k, v) -> s.dimensionCustomMobCaps.put(k, new HashMap<>(v)));
        s.gatesEnabled = gatesEnabled;
        s.gateCenters = new LinkedHashMap<>(gateCenters);
        s.spawnGates = copyGates(spawnGates);
        s.spawnGateAssignments = copyAssignments(spawnGateAssignments);
        s.spawnVariants = copyVariants(spawnVariants);
        s.variantEquipment = copyVariantEquipment(variantEquipment);
        s.variantAttributes = copyVariantAttributes(variantAttributes);
        s.variantDrops = copyVariantDrops(variantDrops);
        s.misc = copyMisc(misc);
        return s;
    }

    // Persist current preview data. With fromPacket the whole snapshot is sent to the
    // server in one save request; otherwise the GUI writes the local storage directly.
    public void applyChanges(boolean fromPacket) {
        // The packet path only sends the request; nothing is saved or reloaded locally on that
        // path.
        if (fromPacket) {
            ClientSyncStreams.requestSave(ConfigSnapshots.toBytes(toSnapshot()));
        } else {
                // Each store is saved from the working copy in turn; the storage classes that
                // expose their maps are cleared before being refilled, so entries removed in the
                // preview also disappear from them.
                Storage.saveSpawnRates(spawnRates, null);
                Storage.saveBannedMobs(bans);
                Storage.saveDimensionBans(dimBans);
                Storage.saveDisabledMobSpawnTypes(disabledSpawnTypes);
                Storage.saveSpawnCaps(mobCaps);
                Storage.saveDimensionSpawnCaps(dimMobCaps); // Save dimension caps
                Storage.saveBiomeSpawns(biomeSpawns);
                Storage.saveBannedMobsByBiome(biomeBans);
                Storage.saveSpawnRules(spawnRules);
                Storage.saveSpawnRuleAssignments(spawnRuleAssignments);
                Storage.saveBiomeSpawnAssignments(biomeSpawnAssignments);
                Storage.saveStructureSpawns(structureSpawns);
                Storage.saveStructureSpawnAssignments(structureSpawnAssignments);
                Storage.saveDiscardChances(discardChances);
                // Variants and per-variant data go through the copy helpers, so further edits to
                // this working copy after saving do not reach the stores.
                io.github.valtetor.easymobspawncontrol.variants.VariantStorage.setAll(copyVariants(spawnVariants).values());
                AttributeStorage.setAll(copyNestedDoubleMap(attributes), copyVariantAttributes(variantAttributes));
                EquipmentStorage.setAll(copyNestedEquipment(equipment), copyVariantEquipment(variantEquipment));
                DropStorage.setAll(copyDrops(drops), copyVariantDrops(variantDrops), disabledVanillaDrops);
                // Clearing before putAll makes the override set match the preview exactly instead
                // of merging with older entries.
                SpawnDataStorage.overrides.clear();
                SpawnDataStorage.overrides.putAll(spawnData);
                SpawnDataStorage.save();
                DespawnStorage.despawnRules.clear();
                DespawnStorage.despawnRules.putAll(despawn);
                DespawnStorage.save();
                MobCapStorage.mobCaps.clear();
                MobCapStorage.mobCaps.putAll(customMobCaps);
                MobCapStorage.dimensionMobCaps.clear();
                // Each dimension gets a fresh inner map, so the store does not share maps with
                // this instance.
                dimCustomMobCaps.forEach((k, v) -> MobCapStorage.dimensionMobCaps.put(k, new HashMap<>(v)));
                MobCapStorage.save();
                Storage.saveGates(gatesEnabled, gateCenters, spawnGates, spawnGateAssignments);
                Storage.saveMisc(misc);

            // Must run after every save above, because the cleanup below reads the ban lists from
            // Storage, not from this instance.
            Storage.reload(); // Reload so the server instance uses these new values
            Minecraft mc = Minecraft.getInstance();
            // Null unless an integrated server is running; in that case only the saved files and
            // reloaded storage change.
            IntegratedServer server = mc.getSingleplayerServer();

            if (server != null) {
                // executeBlocking runs the cleanup on the server thread and waits for it, so
                // entity lists are not touched from the client thread.
                server.executeBlocking(() -> {
                    for (ServerLevel serverLevel : server.getAllLevels()) {
                        // Matches are collected first and removed afterwards, because removing
                        // entities while iterating getAllEntities could invalidate that iteration.
                        List<net.minecraft.world.entity.Entity> bannedEntities = new ArrayList<>();
                        // Level id in string form, for example "minecraft:the_nether", which is
                        // the key isMobBannedInDimension checks.
                        String dimId = serverLevel.dimension().identifier().toString();

                        for (net.minecraft.world.entity.Entity entity : serverLevel.getAllEntities()) {
                            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                            if (key != null) {
                                String id = key.toString();
                                // Query Storage so global and dimension-scoped bans are both included.
                                if (Storage.bannedMobs.contains(id)
                                        || Storage.isMobBannedInDimension(dimId, id)) {
                                    bannedEntities.add(entity);
                                }
                            }
                        }

                        for (net.minecraft.world.entity.Entity entity : bannedEntities) {
                            // DISCARDED removes each banned entity already in the world, so a new
                            // ban takes effect at once instead of only for future spawns.
                            entity.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
                        }
                    }
                    // Runs once, after every level has been cleaned, so the new cap values apply
                    // from then on.
                    ServerEventsHandler.updateSpawnCaps(); // Update the active spawn caps!
                });
            }
        }
    }

    /**
     * Reports whether a mob has any per-mob change, returning at the first hit, with the gate and
     * variant scans last. Global bans and spawn rates are not checked here, so a mob whose only
     * change is one of those returns false. Attributes, equipment and drops count only when
     * non-empty; the other maps count as soon as the key exists.
     */
    public boolean isMobEdited(String mobId) {
        if (isBannedInAnyBiome(mobId)) return true;
        if (isBannedInAnyDimension(mobId)) return true;
        for (Set<String> s : disabledSpawnTypes.values()) if (s.contains(mobId)) return true;

        if (biomeSpawnAssignments.containsKey(mobId)) return true;
        if (spawnRuleAssignments.containsKey(mobId)) return true;
        if (structureSpawnAssignments.containsKey(mobId)) return true;
        if (hasEntries(attributes.get(mobId))) return true;
        if (hasEntries(equipment.get(mobId))) return true;
        if (hasEntries(drops.get(mobId))) return true;
        if (disabledVanillaDrops.contains(mobId)) return true;
        if (spawnData.containsKey(mobId)) return true;
        if (despawn.containsKey(mobId)) return true;
        if (customMobCaps.containsKey(mobId)) return true;
        for (Map<String, MobCapRule> m : dimCustomMobCaps.values()) if (m.containsKey(mobId)) return true;
        if (discardChances.containsKey(mobId)) return true;

        // Tag or other broader gate selectors count here too, not only exact-type assignments.
        if (isAssignedToGate(mobId)) return true;
        return hasVariantData(mobId);
    }

    // Treat null and empty as "no data".
    private static boolean hasEntries(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    private static boolean hasEntries(List<?> l) {
        return l != null && !l.isEmpty();
    }

    /**
     * Ids referenced anywhere in the working config whose entity type does not exist
     * in the registry. Read-only scan.
     */
    public List<String> getMissingPreviewMobIds() {
        // A LinkedHashSet removes duplicates while keeping the order in which ids were first seen,
        // so the returned list is stable. Attributes, equipment, drops, spawn data, despawn and
        // mob-cap maps are not among the scanned sources.
        Set<String> ids = new LinkedHashSet<>();
        ids.addAll(bans);
        ids.addAll(spawnRates.keySet());
        ids.addAll(biomeSpawnAssignments.keySet());
        ids.addAll(spawnRuleAssignments.keySet());
        ids.addAll(structureSpawnAssignments.keySet());
        for (GateAssignment a : spawnGateAssignments) {
            // Only exact-type gate selectors carry a mob id; tag selectors are not checked against
            // the registry.
            if (a.mobs != null && a.mobs.type != null) ids.add(a.mobs.type);
        }
        for (Map<String, ?> m : variantEquipment.values()) ids.addAll(m.keySet());
        for (Map<String, ?> m : variantAttributes.values()) ids.addAll(m.keySet());
        for (Map<String, ?> m : variantDrops.values()) ids.addAll(m.keySet());
        for (Set<String> s : dimBans.values()) ids.addAll(s);
        for (Set<String> s : disabledSpawnTypes.values()) ids.addAll(s);
        for (Set<String> s : biomeBans.values()) ids.addAll(s);

        List<String> missing = new ArrayList<>();
        for (String id : ids) {
            // tryParse returns null for text that is not a valid identifier, for example "Bad Id"
            // with a capital letter and a space, and that counts as missing just like a
            // well-formed id with no registered entity type.
            Identifier rl = Identifier.tryParse(id);
            if (rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) missing.add(id);
        }
        return missing;
    }

    /** Purge missing ids from the working copy. Returns the number of ids purged. */
    public int removeMissingPreviewMobIds() {
        // The missing list is turned into a set so that the many contains checks below are hash
        // lookups.
        Set<String> missing = new LinkedHashSet<>(getMissingPreviewMobIds());
        if (missing.isEmpty()) return 0;

        // bans is a list, so every copy of a missing id is removed, not just the first.
        bans.removeIf(missing::contains);
        spawnRates.keySet().removeIf(missing::contains);
        biomeSpawnAssignments.keySet().removeIf(missing::contains);
        spawnRuleAssignments.keySet().removeIf(missing::contains);
        structureSpawnAssignments.keySet().removeIf(missing::contains);
        // Only exact-type assignments can match; assignments with tag selectors are never removed
        // here.
        spawnGateAssignments.removeIf(a -> a.mobs != null && a.mobs.type != null && missing.contains(a.mobs.type));
        // The variant's own map stays even when this leaves it empty.
        variantEquipment.values().forEach(m -> m.keySet().removeIf(missing::contains));
        variantAttributes.values().forEach(m -> m.keySet().removeIf(missing::contains));
        variantDrops.values().forEach(m -> m.keySet().removeIf(missing::contains));
        dimBans.values().forEach(s -> s.removeIf(missing::contains));
        disabledSpawnTypes.values().forEach(s -> s.removeIf(missing::contains));
        biomeBans.values().forEach(s -> s.removeIf(missing::contains));

        // After pruning, dimension, spawn-type and biome entries left with empty sets are deleted
        // so that no empty key remains. The count returned below is the number of distinct ids: an
        // id found in bans and in two dimension bans counts once.
        dimBans.entrySet().removeIf(e -> e.getValue().isEmpty());
        disabledSpawnTypes.entrySet().removeIf(e -> e.getValue().isEmpty());
        biomeBans.entrySet().removeIf(e -> e.getValue().isEmpty());
        return missing.size();
    }

    // === Single-entity deletions ===
    // Drop the entry from its assignment map too, removing mobs left with no assignments.

    public void removeBiomeSpawn(String name) {
        // Drops the definition, then removes its name from every mob's assignment set in place.
        // For example, with a={x,y} and b={x}, removing x leaves a={y} and deletes b.
        biomeSpawns.remove(name);
        biomeSpawnAssignments.entrySet().removeIf(entry -> {
            Set<String> assigned = entry.getValue();
            assigned.remove(name);
            return assigned.isEmpty();
        });
    }

    public void removeSpawnRule(String name) {
        // Same in-place cleanup as removeBiomeSpawn, applied to spawn rules.
        spawnRules.remove(name);
        spawnRuleAssignments.entrySet().removeIf(entry -> {
            Set<String> assigned = entry.getValue();
            assigned.remove(name);
            return assigned.isEmpty();
        });
    }

    public void removeStructureSpawn(String name) {
        // Same in-place cleanup as removeBiomeSpawn, applied to structure spawns.
        structureSpawns.remove(name);
        structureSpawnAssignments.entrySet().removeIf(entry -> {
            Set<String> assigned = entry.getValue();
            assigned.remove(name);
            return assigned.isEmpty();
        });
    }

    // === Gate assignments ===

    /** Gates directly assigned to a mob (explicit mobs.type assignments only). */
    public Set<String> directGateIds(String mobId) {
        // Results are in assignment order with duplicates removed; assignments that use a tag
        // selector are ignored even if the tag would match the mob. mobId must be non-null.
        Set<String> result = new LinkedHashSet<>();
        for (GateAssignment a : spawnGateAssignments) {
            if (a.mobs != null && mobId.equals(a.mobs.type)) result.add(a.gate);
        }
        return result;
    }

    /** Exact-id mobs directly assigned to a gate. */
    public Set<String> directGateMobs(String gateId) {
        // gateId must be non-null; only assignments that name an exact mob type are collected.
        Set<String> result = new LinkedHashSet<>();
        for (GateAssignment a : spawnGateAssignments) {
            if (gateId.equals(a.gate) && a.mobs != null && a.mobs.type != null) result.add(a.mobs.type);
        }
        return result;
    }

    /** Number of assignments (any selector mode) a gate has. */
    public int gateAssignmentCount(String gateId) {
        // Every assignment naming the gate is counted, including tag selectors and repeated
        // entries.
        int count = 0;
        for (GateAssignment a : spawnGateAssignments) {
            if (gateId.equals(a.gate)) count++;
        }
        return count;
    }

    /** True when the mob matches at least one gate assignment (tag selectors included). */
    public boolean isAssignedToGate(String mobId) {
        // An id that does not resolve to an entity type gives false at once, so malformed or
        // unregistered ids never match a selector.
        net.minecraft.world.entity.EntityType<?> type =
                io.github.valtetor.easymobspawncontrol.gates.GateCondition.entityType(mobId);
        if (type == null) return false;
        for (GateAssignment a : spawnGateAssignments) {
            if (a.mobs != null && a.mobs.matches(type)) return true;
        }
        return false;
    }

    /** Replaces the explicit gate assignments for one mob, keeping other sources. */
    public void setMobGates(String mobId, Set<String> gateIds) {
        // Replaces only this mob's exact-type assignments; tag-based assignments that also cover
        // it are left as they are. An empty gateIds clears them, and gateIds must be non-null.
        if (mobId == null) return;
        spawnGateAssignments.removeIf(a -> a.mobs != null && mobId.equals(a.mobs.type));
        for (String gateId : gateIds) {
            GateDefinition gate = spawnGates.get(gateId);
            // Unknown gate ids are skipped, and the stored id is taken from the definition itself.
            if (gate == null) continue;
            GateAssignment a = new GateAssignment();
            a.gate = gate.id;
            a.mobs = io.github.valtetor.easymobspawncontrol.gates.MobSelector.ofType(mobId);
            spawnGateAssignments.add(a);
        }
    }

    /** Replaces the exact-id mobs directly assigned to one gate. */
    public void setGateMobs(String gateId, Set<String> mobIds) {
        // Does nothing when the gate is unknown. Otherwise it clears every exact-type assignment
        // for this gate, for any mob, and keeps its tag-based ones.
        if (gateId == null || !spawnGates.containsKey(gateId)) return;
        spawnGateAssignments.removeIf(a -> gateId.equals(a.gate)
                && a.mobs != null && a.mobs.type != null);
        for (String mobId : mobIds) {
            // Unlike setMobGates, mob ids are checked here: ids that do not resolve to an entity
            // type are skipped.
            if (io.github.valtetor.easymobspawncontrol.gates.GateCondition.entityType(mobId) == null) continue;
            GateAssignment a = new GateAssignment();
            a.gate = gateId;
            a.mobs = io.github.valtetor.easymobspawncontrol.gates.MobSelector.ofType(mobId);
            spawnGateAssignments.add(a);
        }
    }

    /** Removes the gate definition plus every assignment targeting it. */
    public void removeGate(String gateId) {
        // Assignments of every selector kind are dropped together with the definition, so none is
        // left pointing at a missing gate.
        spawnGates.remove(gateId);
        spawnGateAssignments.removeIf(a -> gateId.equals(a.gate));
    }

    public List<String> variantIds() {
        List<String> ids = new ArrayList<>(spawnVariants.keySet());
        // Sorted ignoring case, for example [b, A, c] becomes [A, b, c].
        ids.sort(String.CASE_INSENSITIVE_ORDER);
        return ids;
    }

    public List<String> variantIdsForMob(String mobId) {
        List<String> ids = new ArrayList<>();
        for (SpawnVariant v : spawnVariants.values()) {
            // A variant with a null or blank mob is offered for every mob; otherwise the mob id
            // must match exactly.
            if (v.mob == null || v.mob.isBlank() || v.mob.equals(mobId)) {
                ids.add(v.id);
            }
        }
        ids.sort(String.CASE_INSENSITIVE_ORDER);
        return ids;
    }

    /**
     * Assignment is inferred from data alone: the variant counts as assigned when it holds
     * equipment, attributes or drops for that mob. The variant's own mob field is not consulted.
     */
    public boolean isVariantAssignedToMob(String mobId, String variantId) {
        if (mobId == null || variantId == null) return false;
        Map<String, Map<String, EquipmentEntry>> equipment = variantEquipment.get(variantId);
        if (equipment != null && equipment.containsKey(mobId)) return true;
        Map<String, Map<String, Double>> attributes = variantAttributes.get(variantId);
        if (attributes != null && attributes.containsKey(mobId)) return true;
        Map<String, List<DropStorage.DropEntry>> drops = variantDrops.get(variantId);
        return drops != null && drops.containsKey(mobId);
    }

    public void upsertVariant(SpawnVariant variant) {
        // Null or blank ids are ignored; the instance itself is stored, not a copy, and it
        // replaces any variant with the same id.
        if (variant == null || variant.id == null || variant.id.isBlank()) return;
        spawnVariants.put(variant.id, variant);
    }

    /**
     * Also removes the variant's per-mob data, so nothing is left keyed by the old id.
     */
    public void removeVariant(String variantId) {
        spawnVariants.remove(variantId);
        variantEquipment.remove(variantId);
        variantAttributes.remove(variantId);
        variantDrops.remove(variantId);
    }

    /**
     * Changes the variant object's id in place and moves its three data maps to the new key.
     * Anything already stored under newId is replaced; for example, renaming a to b when b exists
     * overwrites b's data. Data is moved even when no variant object exists under oldId.
     */
    public void renameVariant(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) return;
        SpawnVariant variant = spawnVariants.remove(oldId);
        if (variant != null) {
            variant.id = newId;
            spawnVariants.put(newId, variant);
        }
        Map<String, Map<String, EquipmentEntry>> equipment = variantEquipment.remove(oldId);
        if (equipment != null) variantEquipment.put(newId, equipment);
        Map<String, Map<String, Double>> attributes = variantAttributes.remove(oldId);
        if (attributes != null) variantAttributes.put(newId, attributes);
        Map<String, List<DropStorage.DropEntry>> drops = variantDrops.remove(oldId);
        if (drops != null) variantDrops.put(newId, drops);
    }

    /**
     * Returns the live map to edit, creating it when absent. With no variant an empty map is
     * harmless, since isMobEdited checks that it has entries; with a variant, even a read creates
     * the mob key, which hasVariantData and isVariantAssignedToMob then count.
     */
    public Map<String, EquipmentEntry> equipmentFor(String mobId, String variantId) {
        if (variantId == null || variantId.isBlank()) {
            return equipment.computeIfAbsent(mobId, k -> new HashMap<>());
        }
        return variantEquipment.computeIfAbsent(variantId, k -> new LinkedHashMap<>())
                .computeIfAbsent(mobId, k -> new HashMap<>());
    }

    /**
     * Same lookup-or-create rule as equipmentFor, for attribute values.
     */
    public Map<String, Double> attributesFor(String mobId, String variantId) {
        if (variantId == null || variantId.isBlank()) {
            return attributes.computeIfAbsent(mobId, k -> new HashMap<>());
        }
        return variantAttributes.computeIfAbsent(variantId, k -> new LinkedHashMap<>())
                .computeIfAbsent(mobId, k -> new HashMap<>());
    }

    /**
     * Same lookup-or-create rule as equipmentFor, returning the live drop list.
     */
    public List<DropStorage.DropEntry> dropsFor(String mobId, String variantId) {
        if (variantId == null || variantId.isBlank()) {
            return drops.computeIfAbsent(mobId, k -> new ArrayList<>());
        }
        return variantDrops.computeIfAbsent(variantId, k -> new LinkedHashMap<>())
                .computeIfAbsent(mobId, k -> new ArrayList<>());
    }

    /**
     * A mob key counts even when its data map or list is empty, so the containers created by the
     * *For methods make this true.
     */
    public boolean hasVariantData(String mobId) {
        for (Map<String, ?> byMob : variantEquipment.values()) {
            if (byMob.containsKey(mobId)) return true;
        }
        for (Map<String, ?> byMob : variantAttributes.values()) {
            if (byMob.containsKey(mobId)) return true;
        }
        for (Map<String, ?> byMob : variantDrops.values()) {
            if (byMob.containsKey(mobId)) return true;
        }
        return false;
    }

    public Set<String> getAvailableDimensions() {
        // A TreeSet returns the dimension ids sorted. Storage is consulted only when the working
        // copy has no dimension bans and no dimension caps at all.
        Set<String> dims = new TreeSet<>();
        dims.addAll(dimBans.keySet());
        dims.addAll(dimMobCaps.keySet());

        if (dims.isEmpty()) {
            dims.addAll(Storage.dimensionBannedMobs.keySet());
            dims.addAll(Storage.dimensionSpawnCaps.keySet());
        }
        return dims;
    }

    // Check if a mob is banned in ANY dimension
    public boolean isBannedInAnyDimension(String mobId) {
        // Equivalent to checking whether any dimension's set contains the id; the union is rebuilt
        // on every call.
        HashSet<String> banned = new HashSet<>();
        dimBans.forEach((k, v) -> banned.addAll(v));
        return banned.contains(mobId);
    }

    // Check if a mob is banned in ANY biome
    public boolean isBannedInAnyBiome(String mobId) {
        HashSet<String> banned = new HashSet<>();
        biomeBans.forEach((k, v) -> banned.addAll(v));
        return banned.contains(mobId);
    }

    // Check if a mob is disabled on ANY spawn type
    public boolean hasDisabledSpawnType(String mobId) {
        HashSet<String> disabled = new HashSet<>();
        disabledSpawnTypes.forEach((k, v) -> disabled.addAll(v));
        return disabled.contains(mobId);
    }

    /**
     * An absent entry means the default rate of 1.0.
     */
    public double getSpawnRate(String mobId) {
        return spawnRates.getOrDefault(mobId, 1.0);
    }
    public void setSpawnRate(String mobId, double rate) {
        // Setting exactly 1.0 deletes the entry, so default rates are never stored. Rates at or
        // below zero are stored as 0.0, and a rate above the current ceiling raises it; for
        // example, 3.0 with a ceiling of 2.0 makes the ceiling 3.0.
        if (rate != 1.0) {
            if (rate > maxSpawnRate) {
                maxSpawnRate = rate;
            }
            spawnRates.put(mobId, rate <= 0.0 ? 0.0 : rate);
        } else spawnRates.remove(mobId);
    }
    public boolean isBanned(String mobId) {
        return bans.contains(mobId);
    }
    public void setBanned(String mobId, boolean banned) {
        if (banned) {
            // Adds only when absent, so calls through here keep the list free of duplicates. With
            // a String argument, remove is the remove(Object) overload, which removes only the
            // first match.
            if (!bans.contains(mobId)) bans.add(mobId);
        } else bans.remove(mobId);
    }

    /**
     * Entries with a null key or value are skipped, order is kept, and every definition is copied.
     */
    private static Map<String, GateDefinition> copyGates(Map<String, GateDefinition> src) {
        Map<String, GateDefinition> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, GateDefinition> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                out.put(e.getKey(), e.getValue().copy());
            }
        }
        return out;
    }

    /**
     * Null entries are skipped and each assignment is copied, so the result shares no assignment
     * objects with the source.
     */
    private static List<GateAssignment> copyAssignments(List<GateAssignment> src) {
        List<GateAssignment> out = new ArrayList<>();
        if (src == null) return out;
        for (GateAssignment a : src) {
            if (a != null) out.add(a.copy());
        }
        return out;
    }

    /**
     * Keyed by the source map's keys, which renameVariant keeps equal to each variant's id.
     */
    private static Map<String, SpawnVariant> copyVariants(Map<String, SpawnVariant> src) {
        Map<String, SpawnVariant> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, SpawnVariant> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                out.put(e.getKey(), e.getValue().copy());
            }
        }
        return out;
    }

    /**
     * Keyed by each variant's own id, so a later variant with the same id replaces an earlier one.
     */
    private static Map<String, SpawnVariant> copyVariants(Collection<SpawnVariant> src) {
        Map<String, SpawnVariant> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (SpawnVariant v : src) {
            if (v != null) out.put(v.id, v.copy());
        }
        return out;
    }

    /**
     * New inner maps, but the EquipmentEntry objects are shared with the source.
     */
    private static Map<String, Map<String, EquipmentEntry>> copyNestedEquipment(Map<String, Map<String, EquipmentEntry>> src) {
        Map<String, Map<String, EquipmentEntry>> out = new HashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, EquipmentEntry>> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) out.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return out;
    }

    /**
     * Copies each mob's attribute map; Double values are immutable, so nothing else is shared.
     */
    private static Map<String, Map<String, Double>> copyNestedDoubleMap(Map<String, Map<String, Double>> src) {
        Map<String, Map<String, Double>> out = new HashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, Double>> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) out.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return out;
    }

    /**
     * New lists, with the DropEntry objects shared between source and copy.
     */
    private static Map<String, List<DropStorage.DropEntry>> copyDrops(Map<String, List<DropStorage.DropEntry>> src) {
        Map<String, List<DropStorage.DropEntry>> out = new HashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, List<DropStorage.DropEntry>> e : src.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) out.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return out;
    }

    /**
     * Copies the variant and mob levels in order and gives each mob a new entry map; the
     * EquipmentEntry objects themselves are shared.
     */
    private static Map<String, Map<String, Map<String, EquipmentEntry>>> copyVariantEquipment(Map<String, Map<String, Map<String, EquipmentEntry>>> src) {
        Map<String, Map<String, Map<String, EquipmentEntry>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, Map<String, EquipmentEntry>>> v : src.entrySet()) {
            if (v.getKey() == null || v.getValue() == null) continue;
            Map<String, Map<String, EquipmentEntry>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, EquipmentEntry>> m : v.getValue().entrySet()) {
                if (m.getKey() != null && m.getValue() != null) byMob.put(m.getKey(), new HashMap<>(m.getValue()));
            }
            out.put(v.getKey(), byMob);
        }
        return out;
    }

    /**
     * Same two-level copy as copyVariantEquipment, for attribute values.
     */
    private static Map<String, Map<String, Map<String, Double>>> copyVariantAttributes(Map<String, Map<String, Map<String, Double>>> src) {
        Map<String, Map<String, Map<String, Double>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, Map<String, Double>>> v : src.entrySet()) {
            if (v.getKey() == null || v.getValue() == null) continue;
            Map<String, Map<String, Double>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Double>> m : v.getValue().entrySet()) {
                if (m.getKey() != null && m.getValue() != null) byMob.put(m.getKey(), new HashMap<>(m.getValue()));
            }
            out.put(v.getKey(), byMob);
        }
        return out;
    }

    /**
     * Same two-level copy, giving each mob a new drop list with the DropEntry objects shared.
     */
    private static Map<String, Map<String, List<DropStorage.DropEntry>>> copyVariantDrops(Map<String, Map<String, List<DropStorage.DropEntry>>> src) {
        Map<String, Map<String, List<DropStorage.DropEntry>>> out = new LinkedHashMap<>();
        if (src == null) return out;
        for (Map.Entry<String, Map<String, List<DropStorage.DropEntry>>> v : src.entrySet()) {
            if (v.getKey() == null || v.getValue() == null) continue;
            Map<String, List<DropStorage.DropEntry>> byMob = new LinkedHashMap<>();
            for (Map.Entry<String, List<DropStorage.DropEntry>> m : v.getValue().entrySet()) {
                if (m.getKey() != null && m.getValue() != null) byMob.put(m.getKey(), new ArrayList<>(m.getValue()));
            }
            out.put(v.getKey(), byMob);
        }
        return out;
    }

    /**
     * Only the four fields assigned below are carried over; anything else keeps the value a new
     * MiscSettings starts with, as does everything when src is null.
     */
    private static Storage.MiscSettings copyMisc(Storage.MiscSettings src) {
        Storage.MiscSettings copy = new Storage.MiscSettings();
        if (src == null) return copy;
        copy.creatureNaturalSpawnCheckTicks = src.creatureNaturalSpawnCheckTicks;
        copy.monsterSpawnInterval = src.monsterSpawnInterval;
        copy.sparseMobRangeMonsters = src.sparseMobRangeMonsters;
        copy.sparseMobRangeCreatures = src.sparseMobRangeCreatures;
        return copy;
    }
}

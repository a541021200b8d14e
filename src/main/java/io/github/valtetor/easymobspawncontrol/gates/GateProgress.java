package io.github.valtetor.easymobspawncontrol.gates;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Kill statistics and gate state, persisted as overworld {@link SavedData}
 * and therefore identical for everyone on the server.
 *
 * <p>Kills are counted as a total, by the entity's category (monster, creature,
 * ambient, water, …) and by its entity type id.
 */
public final class GateProgress extends SavedData {

    /**
     * The saved form is a plain compound tag, so the codec only maps through load and save.
     */
    public static final Codec<GateProgress> CODEC = CompoundTag.CODEC.xmap(GateProgress::load, GateProgress::save);
    public static final SavedDataType<GateProgress> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "easy_msc_gate_progress"),
            GateProgress::new, CODEC, null);

    /**
     * Volatile so that a bind or unbind is seen by readers on other threads.
     */
    private static volatile GateProgress instance;

    /** Bind the global reference once the server level is up. */
    public static void bind(MinecraftServer server) {
        // Returns the stored progress or a fresh empty one. Keeping it on the overworld means
        // every dimension shares the same counts.
        instance = server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** The single server-side instance, or null when none is bound. */
    public static GateProgress get() {
        return instance;
    }

    public static void unbind() {
        instance = null;
    }

    private final KillCounters playerKills = new KillCounters();   // killed by a player directly
    private final KillCounters creditedKills = new KillCounters(); // anything a player was part in
    private final KillCounters anyKills = new KillCounters();      // every death
    private final Set<String> unlocked = new HashSet<>();
    private final Set<String> flags = new HashSet<>();

    /**
     * Missing keys load as empty, so a partial save still loads, with zero counts and no unlocks
     * or flags.
     */
    public static GateProgress load(CompoundTag tag) {
        GateProgress data = new GateProgress();
        data.playerKills.load(tag.getCompound("playerKills").orElseGet(CompoundTag::new));
        data.creditedKills.load(tag.getCompound("creditedKills").orElseGet(CompoundTag::new));
        data.anyKills.load(tag.getCompound("anyKills").orElseGet(CompoundTag::new));
        readSet(tag.getList("unlocked").orElseGet(ListTag::new), data.unlocked);
        readSet(tag.getList("flags").orElseGet(ListTag::new), data.flags);
        return data;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("playerKills", playerKills.save());
        tag.put("creditedKills", creditedKills.save());
        tag.put("anyKills", anyKills.save());
        tag.put("unlocked", writeSet(unlocked));
        tag.put("flags", writeSet(flags));
        return tag;
    }

    /**
     * Record one death.
     *
     * @param direct    a player struck the killing blow
     * @param credited  direct, or caused by something a player owns (tamed wolf, primed
     *                  TNT), or a mob a player had recently damaged
     */
    public void addKill(EntityType<?> entityType, boolean direct, boolean credited) {
        // A type with no registry key still counts towards the total and its category, but not per
        // type.
        String category = entityType.getCategory().getName();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        String typeId = id == null ? null : id.toString();

        // Every death goes into anyKills. KillTracker passes credited as true whenever direct is,
        // so creditedKills also holds every player kill.
        anyKills.add(category, typeId);
        if (credited) creditedKills.add(category, typeId);
        if (direct) playerKills.add(category, typeId);
        // Marks the data for saving. Without this the new counts would not be written out.
        setDirty();
    }

    public int totalKills(String source) {
        return counters(source).total;
    }

    public int killsByCategory(String source, String category) {
        // A null category, or one never recorded, reads as 0.
        return category == null ? 0 : counters(source).categories.getOrDefault(category, 0);
    }

    public int killsByType(String source, String type) {
        return type == null ? 0 : counters(source).types.getOrDefault(type, 0);
    }

    public boolean isUnlocked(String gateId) {
        return unlocked.contains(gateId);
    }

    public void unlock(String gateId) {
        // Marks dirty only when the id is new, so repeated unlocks do not force a save.
        if (unlocked.add(gateId)) setDirty();
    }

    public boolean isFlag(String flag) {
        return flags.contains(flag);
    }

    public void setFlag(String flag, boolean value) {
        // Only a real change marks dirty: adding a present flag or removing an absent one does
        // nothing.
        boolean changed = value ? flags.add(flag) : flags.remove(flag);
        if (changed) setDirty();
    }

    /** Wipe the kill counters; gate unlocks and flags are kept. */
    public void resetKills() {
        playerKills.clear();
        creditedKills.clear();
        anyKills.clear();
        setDirty();
    }

    public void resetUnlocks() {
        unlocked.clear();
        setDirty();
    }

    public void resetFlags() {
        flags.clear();
        setDirty();
    }

    /** Everything at once — a fresh start. */
    public void resetAll() {
        playerKills.clear();
        creditedKills.clear();
        anyKills.clear();
        unlocked.clear();
        flags.clear();
        setDirty();
    }

    private KillCounters counters(String source) {
        if ("player".equals(source)) return playerKills;
        // "any" counts every death, even uncredited ones; anything else
        // falls back to the credited counters.
        if ("any".equals(source)) return anyKills;
        return creditedKills;
    }

    private static void readSet(ListTag list, Set<String> target) {
        for (int i = 0; i < list.size(); i++) {
            // Entries that are not strings are skipped rather than failing the load.
            list.getString(i).ifPresent(target::add);
        }
    }

    private static ListTag writeSet(Set<String> source) {
        ListTag list = new ListTag();
        for (String value : source) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    /** Total deaths plus per-category and per-entity-type breakdowns. */
    private static final class KillCounters {
        private int total;
        private final Map<String, Integer> categories = new HashMap<>();
        private final Map<String, Integer> types = new HashMap<>();

        private void add(String category, String typeId) {
            // The total counts even deaths without a type id, so it can exceed the sum of the
            // per-type counts.
            total++;
            categories.merge(category, 1, Integer::sum);
            if (typeId != null) {
                types.merge(typeId, 1, Integer::sum);
            }
        }

        private void clear() {
            total = 0;
            categories.clear();
            types.clear();
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("total", total);
            tag.put("categories", writeMap(categories));
            tag.put("types", writeMap(types));
            return tag;
        }

        private void load(CompoundTag tag) {
            // A missing total reads as 0.
            total = tag.getInt("total").orElse(0);
            readMap(tag.getCompound("categories").orElseGet(CompoundTag::new), categories);
            readMap(tag.getCompound("types").orElseGet(CompoundTag::new), types);
        }

        private static void readMap(CompoundTag tag, Map<String, Integer> target) {
            for (String key : tag.keySet()) {
                // Keys whose values are not ints are skipped.
                tag.getInt(key).ifPresent(value -> target.put(key, value));
            }
        }

        private static CompoundTag writeMap(Map<String, Integer> source) {
            CompoundTag tag = new CompoundTag();
            source.forEach(tag::putInt);
            return tag;
        }
    }
}

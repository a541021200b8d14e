/*
 * Keeps per-mob equipment rules in memory and persists them to a single JSON file in the config
 * directory. Global equipment maps a mob id to a string-keyed map of entries. Variant equipment
 * adds one more level keyed by variant id. reload (run once at class initialization) and setAll
 * replace both public maps and then prune entries without items and any maps left empty. A
 * variant's loadout for a mob replaces the global one rather than merging with it. The file may be
 * in the wrapped version/global/variants format or a bare global map.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class EquipmentStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path EQUIPMENT_FILE =
            Storage.CONFIG_DIR.resolve("equipment.json");

    public static Map<String, Map<String, EquipmentEntry>> mobEquipment = new HashMap<>();
    public static Map<String, Map<String, Map<String, EquipmentEntry>>> variantEquipment = new LinkedHashMap<>();

    private static final Type GLOBAL_TYPE = new TypeToken<Map<String, Map<String, EquipmentEntry>>>() {}.getType();
    private static final Type VARIANT_TYPE = new TypeToken<Map<String, Map<String, Map<String, EquipmentEntry>>>>() {}.getType();

    /**
     * An entry survives sanitize only if itemIds is non-null and non-empty.
     */
    public static class EquipmentEntry {
        public List<String> itemIds = List.of();
        public double chance = 1.0;

        public EquipmentEntry() {
            // Gson uses this constructor, so a JSON entry without itemIds keeps an empty list and
            // is removed by sanitize, while a missing chance stays 1.0.
            this(List.of(), 1.0);
        }

        public EquipmentEntry(List<String> itemIds, double chance) {
            this.itemIds = itemIds;
            this.chance = chance;
        }
    }

    static {
        // Loads the file on first use of the class and creates it if it is missing.
        reload();
    }

    public static synchronized void reload() {
        FileData data = read();
        mobEquipment = data.global == null ? new HashMap<>() : data.global;
        variantEquipment = data.variants == null ? new LinkedHashMap<>() : data.variants;
        sanitize();
    }

    /**
     * Writes the live maps to the single equipment file. A write failure is only logged, and
     * afterWrite still runs.
     */
    public static synchronized void save() {
        FileData data = new FileData();
        data.global = mobEquipment;
        data.variants = variantEquipment;
        ConfigBackup.beforeWrite();
        write(data);
        ConfigBackup.afterWrite();
    }

    /**
     * Shallow copies: the inner maps remain the caller's, and sanitize removes invalid entries
     * from them in place.
     */
    public static synchronized void setAll(Map<String, Map<String, EquipmentEntry>> global,
                                           Map<String, Map<String, Map<String, EquipmentEntry>>> variants) {
        mobEquipment = global == null ? new HashMap<>() : new HashMap<>(global);
        variantEquipment = variants == null ? new LinkedHashMap<>() : new LinkedHashMap<>(variants);
        sanitize();
        save();
    }

    /**
     * Equipment for a mob within a specific variant: the variant's own loadout if it defines one,
     * otherwise the global loadout the variant falls back to.
     */
    public static Map<String, EquipmentEntry> getEquipmentForMob(String mobId, String variant) {
        // No per-key merge takes place: if the global map is {head, mainhand} and the variant map
        // is {mainhand}, only the variant's mainhand entry is returned.
        if (variant != null && !variant.isBlank()) {
            var byMob = variantEquipment.get(variant);
            if (byMob != null) {
                Map<String, EquipmentEntry> data = byMob.get(mobId);
                // An empty variant map falls through to the global loadout instead of meaning "no
                // equipment".
                if (data != null && !data.isEmpty()) return data;
            }
        }
        // Returns the stored map itself, or an empty immutable map for an unknown mob.
        return mobEquipment.getOrDefault(mobId, Map.of());
    }

    /** Ids of variants that define their own equipment for the given mob. */
    public static Set<String> variantIdsForMob(String mobId) {
        Set<String> ids = new LinkedHashSet<>();
        if (mobId == null) return ids;
        for (var entry : variantEquipment.entrySet()) {
            Map<String, EquipmentEntry> data = entry.getValue() == null ? null : entry.getValue().get(mobId);
            if (data != null && !data.isEmpty()) ids.add(entry.getKey());
        }
        return ids;
    }

    private static void sanitize() {
        if (mobEquipment == null) mobEquipment = new HashMap<>();
        // Entries are removed before pruning, so a mob whose entries were all removed is also
        // pruned on the next line. A null inner map is skipped here and pruned there too.
        mobEquipment.values().forEach(slots -> {
            if (slots != null) slots.values().removeIf(entry -> entry == null || entry.itemIds == null || entry.itemIds.isEmpty());
        });
        mobEquipment.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        if (variantEquipment == null) variantEquipment = new LinkedHashMap<>();
        variantEquipment.values().forEach(byMob -> {
            if (byMob == null) return;
            byMob.values().forEach(slots -> {
                if (slots == null) return;
                slots.values().removeIf(entry -> entry == null || entry.itemIds == null || entry.itemIds.isEmpty());
            });
            byMob.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        });
        // Runs after the per-variant pruning, so a variant left with no mobs is removed too.
        variantEquipment.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
    }

    /**
     * Same rules as the drops reader: a missing file is created, blank or non-object content gives
     * empty data, and errors are logged and yield empty data.
     */
    private static FileData read() {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            if (!Files.exists(EQUIPMENT_FILE)) {
                FileData empty = new FileData();
                write(empty);
                return empty;
            }

            String json = Files.readString(EQUIPMENT_FILE, StandardCharsets.UTF_8).strip();
            if (json.isEmpty()) return new FileData();

            var parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) return new FileData();

            var object = parsed.getAsJsonObject();
            if (object.has("version") || object.has("global") || object.has("variants")) {
                FileData data = GSON.fromJson(object, FileData.class);
                return data == null ? new FileData() : data;
            }

            FileData data = new FileData();
            // A bare map is taken as the global section, and the default version of 2 makes the
            // next save use the wrapped format.
            data.global = GSON.fromJson(object, GLOBAL_TYPE);
            return data;
        } catch (Exception e) {
            LOGGER.error("Failed to read equipment config file {}", EQUIPMENT_FILE, e);
            return new FileData();
        }
    }

    private static void write(FileData data) {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(EQUIPMENT_FILE, GSON.toJson(data), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (Exception e) {
            LOGGER.error("Failed to write equipment config file {}", EQUIPMENT_FILE, e);
        }
    }

    /**
     * The field names become the JSON keys, and version is always written as 2.
     */
    private static final class FileData {
        int version = 2;
        Map<String, Map<String, EquipmentEntry>> global = new HashMap<>();
        Map<String, Map<String, Map<String, EquipmentEntry>>> variants = new LinkedHashMap<>();
    }
}

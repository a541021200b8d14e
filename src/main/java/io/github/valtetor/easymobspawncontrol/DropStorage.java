/*
 * Keeps per-mob item drop rules in memory and persists them as JSON in the config directory.
 * Global drops are keyed by mob id, variant drops by variant id and then mob id, and a separate
 * file holds a set of strings. The three public static fields are replaced wholesale by reload
 * (run once at class initialization) or by setAll, and both then prune bad entries and empty
 * lists. Reads accept either the wrapped format with version, global and variants keys, or a bare
 * map of mob id to drop list, which becomes the global section.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class DropStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the files readable by hand, and disableHtmlEscaping writes characters
     * such as '<', '>' and '=' literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path DROPS_FILE =
            Storage.CONFIG_DIR.resolve("drops.json");

    public static final Path DISABLED_VANILLA_FILE =
            Storage.CONFIG_DIR.resolve("disabled_vanilla_drops.json");

    public static Map<String, List<DropEntry>> mobDrops = new HashMap<>();
    public static Map<String, Map<String, List<DropEntry>>> variantDrops = new LinkedHashMap<>();
    public static Set<String> disabledVanillaDrops = new HashSet<>();

    /**
     * The TypeToken captures the full generic type, so Gson builds lists of DropEntry objects
     * rather than raw maps.
     */
    private static final Type GLOBAL_TYPE = new TypeToken<Map<String, List<DropEntry>>>() {}.getType();
    private static final Type SET_TYPE = new TypeToken<Set<String>>() {}.getType();


    public static class DropEntry {
        public String itemId;
        public double chance = 1.0;
        public int min, max;
        public int minDamage, maxDamage;
        public String age = "default";

        /**
         * Gson uses this no-arg constructor, so a JSON entry that omits chance or age keeps 1.0
         * and "default", while min, max and the damage bounds stay 0.
         */
        public DropEntry() {
        }

        public DropEntry(String itemId, double chance, int min, int max, int minDamage, int maxDamage, String age) {
            this();
            this.itemId = itemId;
            this.chance = chance;
            this.min = min;
            this.max = max;
            this.minDamage = minDamage;
            this.maxDamage = maxDamage;
            this.age = age;
        }
    }

    static {
        // Runs on first use of the class, so the fields hold file contents (or empty defaults)
        // before any getter runs; a missing drops file is also created here.
        reload();
    }

    /**
     * A section stored as null in the file becomes an empty map. A missing or unreadable disabled
     * file yields an empty set. sanitize then edits the loaded maps in place.
     */
    public static synchronized void reload() {
        FileData data = read();
        mobDrops = data.global == null ? new HashMap<>() : data.global;
        variantDrops = data.variants == null ? new LinkedHashMap<>() : data.variants;
        disabledVanillaDrops = readSet();
        sanitize();
    }

    /**
     * Writes the live maps, not copies. Each write logs its own failure and does not throw, so the
     * second file and afterWrite still run if the first write fails.
     */
    public static synchronized void save() {
        FileData data = new FileData();
        data.global = mobDrops;
        data.variants = variantDrops;
        ConfigBackup.beforeWrite();
        write(data);
        writeSet();
        ConfigBackup.afterWrite();
    }

    /**
     * Only the outer maps and the set are copied. Inner lists and per-variant maps stay shared
     * with the caller, and sanitize removes bad entries from them in place before everything is
     * saved.
     */
    public static synchronized void setAll(Map<String, List<DropEntry>> global,
                                           Map<String, Map<String, List<DropEntry>>> variants,
                                           Set<String> disabled) {
        mobDrops = global == null ? new HashMap<>() : new HashMap<>(global);
        variantDrops = variants == null ? new LinkedHashMap<>() : new LinkedHashMap<>(variants);
        disabledVanillaDrops = disabled == null ? new HashSet<>() : new HashSet<>(disabled);
        sanitize();
        save();
    }

    public static List<DropEntry> getDropsForMob(String mobId) {
        // Returns the stored list itself, so changes made by a caller reach the config. An unknown
        // mob gets an empty immutable list.
        return mobDrops.getOrDefault(mobId, List.of());
    }

    /**
     * Drops for a mob within a specific variant: the global drops followed by the variant's
     * own drops. A null/blank variant returns the global drops.
     */
    public static List<DropEntry> getDropsForMob(String mobId, String variant) {
        // Copies first so that appending variant drops never changes the stored global list. For
        // example, global [bone] plus variant drops [coal] for the same mob gives [bone, coal].
        List<DropEntry> result = new ArrayList<>(getDropsForMob(mobId));
        if (variant == null || variant.isBlank()) return result;
        var byMob = variantDrops.get(variant);
        if (byMob == null) return result;
        List<DropEntry> variantSpecific = byMob.get(mobId);
        if (variantSpecific != null) result.addAll(variantSpecific);
        return result;
    }

    /** Ids of variants that define their own drops for the given mob. */
    public static Set<String> variantIdsForMob(String mobId) {
        Set<String> ids = new LinkedHashSet<>();
        if (mobId == null) return ids;
        for (var entry : variantDrops.entrySet()) {
            // A variant whose inner map is null, or that has no list or an empty list for this
            // mob, is not reported.
            List<DropEntry> data = entry.getValue() == null ? null : entry.getValue().get(mobId);
            if (data != null && !data.isEmpty()) ids.add(entry.getKey());
        }
        return ids;
    }

    /**
     * Drops entries that are null or have a null itemId, then removes mob keys left with null or
     * empty lists. Variants are cleaned the same way, and finally the disabled set is made
     * non-null.
     */
    private static void sanitize() {
        if (mobDrops == null) mobDrops = new HashMap<>();
        // Bad entries must be removed before empty lists are pruned. A list emptied by this step,
        // or a null list skipped here, is then removed on the next line.
        mobDrops.values().forEach(list -> {
            if (list != null) list.removeIf(entry -> entry == null || entry.itemId == null);
        });
        mobDrops.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        if (variantDrops == null) variantDrops = new LinkedHashMap<>();
        variantDrops.values().forEach(byMob -> {
            if (byMob == null) return;
            byMob.values().forEach(list -> {
                if (list != null) list.removeIf(entry -> entry == null || entry.itemId == null);
            });
            byMob.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        });
        // This runs after the per-variant pruning, so a variant whose mob lists were all emptied
        // above is removed as well.
        variantDrops.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isEmpty());
        if (disabledVanillaDrops == null) disabledVanillaDrops = new HashSet<>();
    }


    /**
     * A missing file is created with an empty version-2 structure. Blank or non-object content
     * returns empty data without rewriting the file. Any parse or IO error is logged and returns
     * empty data, so the next save replaces the file with the in-memory state.
     */
    private static FileData read() {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);

            if (!Files.exists(DROPS_FILE)) {
                FileData empty = new FileData();
                write(empty);
                return empty;
            }

            String json = Files.readString(DROPS_FILE, StandardCharsets.UTF_8).strip();
            // Because of strip, a file holding only whitespace counts as empty.
            if (json.isEmpty()) return new FileData();

            var parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) return new FileData();

            var object = parsed.getAsJsonObject();
            // Any one of these keys marks the wrapped format. A file like {"minecraft:zombie":
            // [...]} has none of them and is read as a bare global map.
            if (object.has("version") || object.has("global") || object.has("variants")) {
                FileData data = GSON.fromJson(object, FileData.class);
                return data == null ? new FileData() : data;
            }

            FileData data = new FileData();
            // The version keeps its default of 2, so the next save writes this data back in the
            // wrapped format.
            data.global = GSON.fromJson(object, GLOBAL_TYPE);
            return data;
        } catch (Exception e) {
            LOGGER.error("Failed to read drops config file {}", DROPS_FILE, e);
            return new FileData();
        }
    }

    private static Set<String> readSet() {
        try {
            if (!Files.exists(DISABLED_VANILLA_FILE)) return new HashSet<>();
            // Gson returns null for empty content, and the next line turns that into an empty set.
            Set<String> value = GSON.fromJson(Files.readString(DISABLED_VANILLA_FILE, StandardCharsets.UTF_8), SET_TYPE);
            return value == null ? new HashSet<>() : value;
        } catch (Exception e) {
            LOGGER.error("Failed to read disabled vanilla drops file {}", DISABLED_VANILLA_FILE, e);
            return new HashSet<>();
        }
    }

    /**
     * TRUNCATE_EXISTING ensures that shorter new content leaves no tail of the old file behind.
     */
    private static void write(FileData data) {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(
                    DROPS_FILE,
                    GSON.toJson(data),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
        } catch (Exception e) {
            LOGGER.error("Failed to write drops config file {}", DROPS_FILE, e);
        }
    }

    private static void writeSet() {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(
                    DISABLED_VANILLA_FILE,
                    GSON.toJson(disabledVanillaDrops),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
        } catch (Exception e) {
            LOGGER.error("Failed to write disabled vanilla drops file {}", DISABLED_VANILLA_FILE, e);
        }
    }

    /**
     * Gson writes the field names as the JSON keys version, global and variants. The version is
     * always written as 2 and is only tested for presence when the file is read.
     */
    private static final class FileData {
        int version = 2;
        Map<String, List<DropEntry>> global = new HashMap<>();
        Map<String, Map<String, List<DropEntry>>> variants = new LinkedHashMap<>();
    }
}

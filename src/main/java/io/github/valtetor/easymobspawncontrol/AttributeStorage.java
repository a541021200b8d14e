/*
 * Keeps per-mob attribute values in two static maps, defaults by mob id and overrides by variant
 * id then mob id, loaded from attributes.json when the class initializes. reload reads the file,
 * and sanitize then drops null values and empty entries. setAll and setAttribute change the maps
 * and call save, which wraps the write between ConfigBackup.beforeWrite and afterWrite so backups
 * and write times are tracked. Lookups read the maps directly, and getEffectiveAttributes layers
 * variant values over defaults. The file may be a wrapper object with version, global and
 * variants, or a plain mob-to-attributes object read as defaults only.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;

public class AttributeStorage {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Pretty printing keeps the file editable by hand, and with HTML escaping off, characters such
     * as '<' or '=' in ids are written as they are instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static final Path ATTRIBUTES_FILE = Storage.CONFIG_DIR.resolve("attributes.json");

    /** mobId -> (attributeId -> value). Default values of a mob. */
    public static Map<String, Map<String, Double>> mobAttributes = new HashMap<>();

    /** variantId -> (mobId -> (attributeId -> value)). */
    public static Map<String, Map<String, Map<String, Double>>> variantAttributes = new LinkedHashMap<>();

    /**
     * Gson needs the full generic type to build nested maps with Double values from the plain
     * format.
     */
    private static final Type GLOBAL_TYPE = new TypeToken<Map<String, Map<String, Double>>>() {}.getType();

    static {
        // Touching any member first loads the file, which may create the config directory and an
        // empty file.
        reload();
    }

    public static synchronized void reload() {
        FileData data = read();
        // A wrapper that sets "global" or "variants" to JSON null yields null here, so an empty
        // map is put in its place.
        mobAttributes = data.global == null ? new HashMap<>() : data.global;
        variantAttributes = data.variants == null ? new LinkedHashMap<>() : data.variants;
        // Runs after the assignments because sanitize mutates the static fields in place.
        sanitize();
    }

    public static synchronized void save() {
        FileData data = new FileData();
        data.global = mobAttributes;
        data.variants = variantAttributes;
        // beforeWrite may copy the current files into a pre-edit backup before they are
        // overwritten, and afterWrite then records the write time that the next beforeWrite
        // compares against.
        ConfigBackup.beforeWrite();
        write(data);
        ConfigBackup.afterWrite();
    }

    public static synchronized void setAll(
            Map<String, Map<String, Double>> global,
            Map<String, Map<String, Map<String, Double>>> variants
    ) {
        // The copy is shallow, so the caller's outer maps are left alone while sanitize still
        // strips null values from the shared inner maps.
        mobAttributes = global == null ? new HashMap<>() : new HashMap<>(global);
        variantAttributes = variants == null ? new LinkedHashMap<>() : new LinkedHashMap<>(variants);
        sanitize();
        save();
    }

    /** Defaults (global) attributes for a mob. */
    public static Map<String, Double> getAttributesForMob(String entityId) {
        // A known mob yields the stored inner map itself, so edits to it change state without
        // saving; an unknown mob yields a new unlinked empty map.
        return mobAttributes.getOrDefault(entityId, new HashMap<>());
    }

    /** Variant-specific attributes for a mob (may be empty). */
    public static Map<String, Double> getVariantAttributes(String entityId, String variantId) {
        if (variantId == null || variantId.isBlank()) return new HashMap<>();
        Map<String, Map<String, Double>> byMob = variantAttributes.get(variantId);
        if (byMob == null) return new HashMap<>();
        return byMob.getOrDefault(entityId, new HashMap<>());
    }

    /** Merged attributes: global defaults overridden by variant values. */
    public static Map<String, Double> getEffectiveAttributes(String entityId, String variantId) {
        // Copying first keeps putAll from writing variant values into the stored defaults;
        // defaults {max_health:20, speed:0.3} with variant {max_health:40} give {max_health:40,
        // speed:0.3}.
        Map<String, Double> result = new HashMap<>(getAttributesForMob(entityId));
        result.putAll(getVariantAttributes(entityId, variantId));
        return result;
    }

    /** Ids of variants that define at least one attribute for this mob. */
    public static Set<String> variantIdsForMob(String entityId) {
        Set<String> ids = new LinkedHashSet<>();
        // A null id gives an empty set; otherwise ids come out in the iteration order of
        // variantAttributes.
        if (entityId == null) return ids;
        for (Map.Entry<String, Map<String, Map<String, Double>>> entry : variantAttributes.entrySet()) {
            Map<String, Double> data = entry.getValue() == null ? null : entry.getValue().get(entityId);
            if (data != null && !data.isEmpty()) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /** Sets a default attribute of a mob. Pass value=null to remove it. */
    public static void setAttribute(String entityId, String attributeId, Double value) {
        // computeIfAbsent adds an entry even when removing, and the emptiness check below takes it
        // out again, so removing from an unknown mob leaves no empty entry.
        Map<String, Double> attrs = mobAttributes.computeIfAbsent(entityId, k -> new HashMap<>());
        if (value == null) {
            attrs.remove(attributeId);
        } else {
            attrs.put(attributeId, value);
        }
        if (attrs.isEmpty()) {
            mobAttributes.remove(entityId);
        }
        // Each single change rewrites the whole file.
        save();
    }

    /**
     * Null values are dropped before the emptiness checks, so a mob whose values were all null is
     * removed, and for variants then a variant left with no mobs.
     */
    private static void sanitize() {
        if (mobAttributes == null) mobAttributes = new HashMap<>();
        mobAttributes.values().forEach(m -> {
            if (m != null) m.values().removeIf(Objects::isNull);
        });
        // This also removes null inner maps, which the pass above skipped.
        mobAttributes.entrySet().removeIf(e -> e.getValue() == null || e.getValue().isEmpty());

        if (variantAttributes == null) variantAttributes = new LinkedHashMap<>();
        variantAttributes.values().forEach(byMob -> {
            // A null mob map is skipped here and removed by the final removeIf.
            if (byMob == null) return;
            byMob.values().forEach(attrs -> {
                if (attrs == null) return;
                attrs.values().removeIf(Objects::isNull);
            });
            byMob.entrySet().removeIf(e -> e.getValue() == null || e.getValue().isEmpty());
        });
        variantAttributes.entrySet().removeIf(e -> e.getValue() == null || e.getValue().isEmpty());
    }

    private static FileData read() {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            // A missing file is written at once as version 2 with empty sections, without going
            // through ConfigBackup.
            if (!Files.exists(ATTRIBUTES_FILE)) {
                FileData empty = new FileData();
                write(empty);
                return empty;
            }
            String json = Files.readString(ATTRIBUTES_FILE, StandardCharsets.UTF_8).strip();
            // A blank file counts as an empty config rather than a parse error.
            if (json.isEmpty()) return new FileData();
            JsonElement parsed = JsonParser.parseString(json);
            // A top-level array or primitive gives an empty config without logging.
            if (!parsed.isJsonObject()) return new FileData();
            JsonObject object = parsed.getAsJsonObject();
            // Any one of these keys marks the wrapper format; otherwise every top-level key is a
            // mob id, so {"minecraft:zombie":{"max_health":30}} loads as defaults.
            if (object.has("version") || object.has("global") || object.has("variants")) {
                FileData data = GSON.fromJson(object, FileData.class);
                return data == null ? new FileData() : data;
            } else {
                // Plain mob -> attributes map without a wrapper object
                FileData data = new FileData();
                data.global = GSON.fromJson(object, GLOBAL_TYPE);
                return data;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to read attributes config file {}", ATTRIBUTES_FILE, e);
            return new FileData();
        }
    }

    private static void write(FileData data) {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            // TRUNCATE_EXISTING keeps a shorter new content from leaving the tail of the old file.
            Files.writeString(
                    ATTRIBUTES_FILE,
                    GSON.toJson(data),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
        } catch (Exception e) {
            // Errors are only logged, and save still calls afterWrite, which records a write time.
            LOGGER.error("Failed to write attributes config file {}", ATTRIBUTES_FILE, e);
        }
    }

    private static final class FileData {
        /**
         * Written on every save; read does not check it.
         */
        int version = 2;
        Map<String, Map<String, Double>> global = new HashMap<>();
        Map<String, Map<String, Map<String, Double>>> variants = new LinkedHashMap<>();
    }
}

/*
 * Loads per-mob spawn cap rules from two JSON files in the config directory and writes them back.
 * One file holds a global map keyed by mob id. The other holds a nested map keyed by dimension id
 * and then by mob id. Loading passes through readJson and then sanitize, and the results replace
 * the two public static maps that getRule reads. The static initializer calls reload the first
 * time the class is used, and save writes both maps back out through writeJson.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class MobCapStorage {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing and unescaped HTML characters keep the saved files readable and easy to edit
     * by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path MOB_CAPS_FILE = Storage.CONFIG_DIR.resolve("mob_caps.json");
    public static final Path DIMENSION_MOB_CAPS_FILE = Storage.CONFIG_DIR.resolve("dimension_mob_caps.json");

    /**
     * reload assigns a new map here instead of clearing this one, so code that still holds the old
     * reference keeps seeing the old contents.
     */
    public static Map<String, MobCapRule> mobCaps = new HashMap<>();
    public static Map<String, Map<String, MobCapRule>> dimensionMobCaps = new HashMap<>();

    private static final Type MAP_TYPE = new TypeToken<Map<String, MobCapRule>>() {
    }.getType();
    private static final Type NESTED_TYPE = new TypeToken<Map<String, Map<String, MobCapRule>>>() {
    }.getType();

    static {
        reload();
    }

    /**
     * percent selects the clamp range that sanitizeRule applies to value. DEFAULT is disabled and
     * absolute, with a value of 1.0.
     */
    public record MobCapRule(boolean enabled, boolean percent, double value, boolean global) {
        public static final MobCapRule DEFAULT = new MobCapRule(false, false, 1.0, false);
    }

    public static void reload() {
        // Both maps are replaced rather than merged, so in-memory edits that were never saved are
        // dropped. A missing file yields an empty map, and so does a file that fails to parse.
        mobCaps = sanitize(readJson(MOB_CAPS_FILE, new HashMap<>(), MAP_TYPE));
        dimensionMobCaps = sanitizeNested(readJson(DIMENSION_MOB_CAPS_FILE, new HashMap<>(), NESTED_TYPE));
    }

    public static void save() {
        writeJson(MOB_CAPS_FILE, mobCaps);
        writeJson(DIMENSION_MOB_CAPS_FILE, dimensionMobCaps);
    }

    public static boolean isEmpty() {
        return mobCaps.isEmpty() && dimensionMobCaps.isEmpty();
    }

    public static MobCapRule getRule(String mobId) {
        return mobCaps.get(mobId);
    }

    /**
     * A rule set for the dimension wins over the global one. When the dimension has no entry for
     * this mob, the global map is used, and the result is null if neither map has a rule.
     */
    public static MobCapRule getRule(String dimensionId, String mobId) {
        Map<String, MobCapRule> dimension = dimensionMobCaps.get(dimensionId);
        if (dimension != null) {
            MobCapRule rule = dimension.get(mobId);
            if (rule != null) return rule;
        }
        return mobCaps.get(mobId);
    }

    private static Map<String, MobCapRule> sanitize(Map<String, MobCapRule> input) {
        Map<String, MobCapRule> out = new HashMap<>();
        if (input == null) return out;
        for (Map.Entry<String, MobCapRule> entry : input.entrySet()) {
            // Entries with a null or blank key, or with a null rule, are skipped silently instead
            // of failing the whole load.
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) continue;
            out.put(entry.getKey(), sanitizeRule(entry.getValue()));
        }
        return out;
    }

    private static Map<String, Map<String, MobCapRule>> sanitizeNested(Map<String, Map<String, MobCapRule>> input) {
        Map<String, Map<String, MobCapRule>> out = new HashMap<>();
        if (input == null) return out;
        for (Map.Entry<String, Map<String, MobCapRule>> entry : input.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) continue;
            Map<String, MobCapRule> sanitized = sanitize(entry.getValue());
            // A dimension whose entries were all dropped is left out, so an empty inner map never
            // survives a reload.
            if (!sanitized.isEmpty()) out.put(entry.getKey(), sanitized);
        }
        return out;
    }

    private static MobCapRule sanitizeRule(MobCapRule rule) {
        // Percent values are clamped to 0 through 1000 and absolute values to 0 through 10000. For
        // example, percent 1500 becomes 1000 and absolute -5 becomes 0.
        double value = rule.percent() ? Math.max(0, Math.min(1000, rule.value())) : Math.max(0, Math.min(10000, rule.value()));
        return new MobCapRule(rule.enabled(), rule.percent(), value, rule.global());
    }

    private static <T> T readJson(Path path, T fallback, Type type) {
        try {
            // On first run the fallback is written out, so an empty default file exists, and that
            // same object is returned.
            if (!Files.exists(path)) {
                writeJson(path, fallback);
                return fallback;
            }

            String json = Files.readString(path, StandardCharsets.UTF_8);
            T value = GSON.fromJson(json, type);

            // Gson returns null for empty content, and in that case the fallback is used instead.
            return value != null ? value : fallback;
        } catch (Exception e) {
            LOGGER.warn("Failed to read mob cap config file {}", path, e);
            return fallback;
        }
    }

    private static void writeJson(Path path, Object value) {
        // afterWrite runs only when the write succeeds. If the write throws, only beforeWrite has
        // run by the time the error is logged.
        ConfigBackup.beforeWrite();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(
                    path,
                    GSON.toJson(value),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
            ConfigBackup.afterWrite();
        } catch (Exception e) {
            LOGGER.error("Failed to write mob cap config file {}", path, e);
        }
    }
}

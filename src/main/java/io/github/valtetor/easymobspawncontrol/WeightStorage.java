/*
 * Keeps a shared map of string keys to integer weights, loaded from weights.json in the config
 * directory when the class is first initialized and written back when save is called. reload swaps
 * in the parsed file contents, and save serializes whatever the map currently holds. Reading never
 * throws: a missing file is created from an empty map, and an unreadable one yields an empty map.
 * Write failures are logged rather than propagated, so callers that change the map must call save
 * and cannot tell whether it succeeded.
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
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class WeightStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public static final Path WEIGHTS_FILE = Storage.CONFIG_DIR.resolve("weights.json");
    /**
     * reload replaces this reference, so code holding the previous map object keeps seeing the old
     * entries.
     */
    public static Map<String, Integer> weights = new HashMap<>();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Integer>>() {
    }.getType();

    static {
        // Static initializers run in textual order, so every field above, including MAP_TYPE, is
        // set before this read.
        reload();
    }

    public static void reload() {
        // A file that is empty or holds the literal null parses to null, so the fresh empty map is
        // used instead.
        weights = readJson(WEIGHTS_FILE, new HashMap<>(), MAP_TYPE);
    }

    public static void save() {
        writeJson(WEIGHTS_FILE, weights);
    }

    /**
     * Never throws. A missing file is written from the fallback, and any read or parse error
     * returns the fallback after logging and keeping a copy of the file as weights.json.broken.
     */
    private static <T> T readJson(Path path, T fallback, Type type) {
        try {
            if (!Files.exists(path)) {
                writeJson(path, fallback);
                return fallback;
            }
            String json = Files.readString(path, StandardCharsets.UTF_8);
            T value = GSON.fromJson(json, type);
            return value != null ? value : fallback;
        } catch (Exception e) {
            LOGGER.warn("Failed to read weights config file {}", path, e);
            // The next save overwrites the file, so the unreadable one is kept beside it.
            try {
                Files.copy(path, path.resolveSibling(path.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyError) {
                LOGGER.error("Failed to keep a copy of weights config file {}", path, copyError);
            }
            return fallback;
        }
    }

    private static void writeJson(Path path, Object value) {
        try {
            // Creating the parent first lets the initial write succeed when the config directory
            // does not exist yet.
            Files.createDirectories(path.getParent());
            // TRUNCATE_EXISTING keeps leftover text from a longer earlier file from trailing the
            // new JSON.
            Files.writeString(path, GSON.toJson(value), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (Exception e) {
            LOGGER.error("Failed to write weights config file {}", path, e);
        }
    }
}

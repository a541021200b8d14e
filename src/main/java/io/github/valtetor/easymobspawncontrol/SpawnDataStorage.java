/*
 * Persists per-mob spawn overrides, each holding weight, min and max, in spawn_data.json as a map
 * keyed by mob id. It also converts between group-size bounds and the IntProvider counts that
 * spawner entries use. reload stores the parsed map as it is and replaces the previous one. A
 * missing file is created empty, and a read error is logged and yields an empty map.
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

import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.biome.MobSpawnSettings;

import org.slf4j.Logger;

public class SpawnDataStorage {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path FILE = Storage.CONFIG_DIR.resolve("spawn_data.json");

    /**
     * SpawnDataHandler reads any field at zero or below as unset.
     */
    public record SpawnDataOverride(int weight, int min, int max) {}

    public static Map<String, SpawnDataOverride> overrides = new HashMap<>();

    private static final Type MAP_TYPE = new TypeToken<Map<String, SpawnDataOverride>>() {
    }.getType();

    static {
        reload();
    }

    public static void reload() {
        // The static initializer calls this the first time the class is used, and any later call
        // discards unsaved edits.
        overrides = readJson(FILE, new HashMap<>(), MAP_TYPE);
    }

    public static void save() {
        writeJson(FILE, overrides);
    }

    private static <T> T readJson(Path path, T fallback, Type type) {
        try {
            if (!Files.exists(path)) {
                writeJson(path, fallback);
                return fallback;
            }

            String json = Files.readString(path, StandardCharsets.UTF_8);
            T value = GSON.fromJson(json, type);

            // An empty file makes Gson return null, so the empty fallback map is used.
            return value != null ? value : fallback;
        } catch (Exception e) {
            LOGGER.warn("Failed to read spawn data config file {}", path, e);
            return fallback;
        }
    }

    private static void writeJson(Path path, Object value) {
        // afterWrite runs only when the write succeeds, and a failure is logged without being
        // rethrown.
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
            LOGGER.error("Failed to write spawn data config file {}", path, e);
        }
    }

    // ===== Spawn count helpers =====

    public static int minCount(MobSpawnSettings.SpawnerData data) {
        // Only UniformInt and ConstantInt report bounds, and any other provider gives 0.
        // SpawnDataHandler always resolves min to at least 1, so entries with such providers
        // always count as changed when an override exists.
        IntProvider count = data.count();
        if (count instanceof UniformInt uniform) {
            return uniform.minInclusive();
        }
        if (count instanceof ConstantInt constant) {
            return constant.minInclusive();
        }
        return 0;
    }

    public static int maxCount(MobSpawnSettings.SpawnerData data) {
        // Mirrors minCount, so any provider other than UniformInt or ConstantInt reports 0 here as
        // well.
        IntProvider count = data.count();
        if (count instanceof UniformInt uniform) {
            return uniform.maxInclusive();
        }
        if (count instanceof ConstantInt constant) {
            return constant.maxInclusive();
        }
        return 0;
    }

    public static IntProvider countOf(int min, int max) {
        // Equal bounds, or a max below the min, give a constant of the min: (2, 2) and (4, 2)
        // become ConstantInt 2 and 4, while (1, 4) becomes uniform 1 to 4.
        return min >= max ? ConstantInt.of(min) : UniformInt.of(min, max);
    }
}

package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;

/**
 * Settings that are not part of the synced config, kept in common.json: who may use the GUI,
 * the commands and the packets, and the update version the player chose to skip.
 */
public final class CommonConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path COMMON_FILE = Storage.CONFIG_DIR.resolve("common.json");

    /** When set, only players in creative mode may open the GUI or use the commands and packets. */
    public static boolean REQUIRE_CREATIVE = false;

    /**
     * Lowest permission level allowed, as the ordinal of the game's permission levels (0 = all
     * players up to 4 = owners). 2 is the level the game asks for its cheat commands.
     */
    public static int PERMISSION_LEVEL = 2;

    /** The version the update screen was told to skip; empty when none. */
    public static String skipUpdate = "";

    private CommonConfig() {
    }

    /**
     * A missing file is written with the defaults. A read or parse error is logged and the
     * defaults are kept.
     */
    public static void load() {
        FileData data = new FileData();
        try {
            if (!Files.exists(COMMON_FILE)) {
                write(data);
            } else {
                FileData read = GSON.fromJson(Files.readString(COMMON_FILE, StandardCharsets.UTF_8), FileData.class);
                if (read != null) data = read;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to read common config file {}", COMMON_FILE, e);
        }
        REQUIRE_CREATIVE = data.requireCreative;
        // The level is compared with an enum ordinal, so it is kept inside 0 to 4.
        PERMISSION_LEVEL = Math.max(0, Math.min(4, data.permissionLevel));
        skipUpdate = data.skipUpdate == null ? "" : data.skipUpdate;
    }

    public static void save() {
        FileData data = new FileData();
        data.requireCreative = REQUIRE_CREATIVE;
        data.permissionLevel = PERMISSION_LEVEL;
        data.skipUpdate = skipUpdate;
        write(data);
    }

    /**
     * Write errors are logged, not thrown. afterWrite runs only when the write succeeded.
     */
    private static void write(FileData data) {
        ConfigBackup.beforeWrite();
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(
                    COMMON_FILE,
                    GSON.toJson(data),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
            ConfigBackup.afterWrite();
        } catch (Exception e) {
            LOGGER.error("Failed to write common config file {}", COMMON_FILE, e);
        }
    }

    private static final class FileData {
        boolean requireCreative = false;
        int permissionLevel = 2;
        String skipUpdate = "";
    }
}

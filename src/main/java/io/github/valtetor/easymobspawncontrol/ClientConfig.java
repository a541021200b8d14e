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
 * GUI preferences of this player, kept in client.json. ModCommon loads it on both sides, so it
 * touches no client classes.
 */
public final class ClientConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path CLIENT_FILE = Storage.CONFIG_DIR.resolve("client.json");

    /** Mob preview size as a ratio of the default size for the GUI scale; 1.0 is the default. */
    public static double mobPreviewScale = 1.0;
    public static boolean hideMobPreview = false;
    /** Set once the player chose to stop seeing the biome spawn category warning. */
    public static boolean hasSeenCategoryMismatchWarning = false;

    private ClientConfig() {
    }

    /**
     * A missing file is written with the defaults. A read or parse error is logged and the
     * defaults are kept.
     */
    public static void load() {
        FileData data = new FileData();
        try {
            if (!Files.exists(CLIENT_FILE)) {
                write(data);
            } else {
                FileData read = GSON.fromJson(Files.readString(CLIENT_FILE, StandardCharsets.UTF_8), FileData.class);
                if (read != null) data = read;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to read client config file {}", CLIENT_FILE, e);
        }
        // PreviewRenderer multiplies the preview size by the scale, so a scale that is not
        // positive falls back to 1.0.
        mobPreviewScale = data.mobPreviewScale > 0 ? data.mobPreviewScale : 1.0;
        hideMobPreview = data.hideMobPreview;
        hasSeenCategoryMismatchWarning = data.hasSeenCategoryMismatchWarning;
    }

    public static void save() {
        FileData data = new FileData();
        data.mobPreviewScale = mobPreviewScale;
        data.hideMobPreview = hideMobPreview;
        data.hasSeenCategoryMismatchWarning = hasSeenCategoryMismatchWarning;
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
                    CLIENT_FILE,
                    GSON.toJson(data),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
            ConfigBackup.afterWrite();
        } catch (Exception e) {
            LOGGER.error("Failed to write client config file {}", CLIENT_FILE, e);
        }
    }

    private static final class FileData {
        double mobPreviewScale = 1.0;
        boolean hideMobPreview = false;
        boolean hasSeenCategoryMismatchWarning = false;
    }
}

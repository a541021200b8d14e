package io.github.valtetor.easymobspawncontrol;

import java.nio.file.Path;

/**
 * GUI preferences of this player, kept in client.json. ModCommon loads it on both sides, so it
 * touches no client classes.
 */
public final class ClientConfig {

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
        FileData data = Storage.readJson(CLIENT_FILE, new FileData(), FileData.class);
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
        Storage.writeJson(CLIENT_FILE, data);
    }

    private static final class FileData {
        double mobPreviewScale = 1.0;
        boolean hideMobPreview = false;
        boolean hasSeenCategoryMismatchWarning = false;
    }
}

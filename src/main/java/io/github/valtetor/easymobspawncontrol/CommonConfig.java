package io.github.valtetor.easymobspawncontrol;

import java.nio.file.Path;

/**
 * Settings that are not part of the synced config, kept in common.json: who may use the GUI,
 * the commands and the packets, and the update version the player chose to skip.
 */
public final class CommonConfig {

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
        FileData data = Storage.readJson(COMMON_FILE, new FileData(), FileData.class);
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
        Storage.writeJson(COMMON_FILE, data);
    }

    private static final class FileData {
        boolean requireCreative = false;
        int permissionLevel = 2;
        String skipUpdate = "";
    }
}

/*
 * Copies the config JSON files into timestamped backup folders and keeps state in
 * config_meta.json. beforeLoad does its work once per process and makes an "update_" backup when
 * the stored mod version differs from the running one. beforeWrite makes a "pre_edit_" backup when
 * the last write is over five minutes old and no backup was made in the last five minutes, and
 * afterWrite records the write time. The Meta object is shared static state behind synchronized
 * public methods, and older backups are pruned to three update and five pre-edit folders, oldest
 * first.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.slf4j.Logger;

public final class ConfigBackup {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Millisecond local-time stamps keep folder names apart for backups made at least a
     * millisecond apart and contain no ':' characters.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss-SSS")
            .withZone(ZoneId.systemDefault());

    /**
     * Five minutes, 300000 ms.
     */
    private static final long PRE_EDIT_GAP_MS = 5 * 60 * 1000L;
    private static final int MAX_UPDATE_BACKUPS = 3;
    private static final int MAX_PRE_EDIT_BACKUPS = 5;
    /**
     * needsMobScopeMigration compares the stored mobScopeVersion against this.
     */
    private static final int MOB_SCOPE_VERSION = 2;

    public static final Path META_FILE = Storage.CONFIG_DIR.resolve("config_meta.json");
    public static final Path BACKUP_DIR = Storage.CONFIG_DIR.resolve("backups");

    private static Meta meta;
    /**
     * Set before the work so later calls skip it; beforeWrite and needsMobScopeMigration call
     * beforeLoad if it has not run yet.
     */
    private static boolean loaded;

    private ConfigBackup() {
    }

    public static synchronized void beforeLoad() {
        if (loaded) return;
        loaded = true;

        meta = readMeta();
        long now = System.currentTimeMillis();
        // With no config JSON present, as on a first start, no update backup is made, but the meta
        // file still gets the current version.
        if (hasConfigFiles()) {
            // A missing meta file or version counts as a change, so existing configs without meta
            // get an "update_unknown_" backup.
            boolean changed = meta == null || meta.modVersion == null || !currentVersion().equals(meta.modVersion);
            if (changed) {
                String old = meta == null || meta.modVersion == null ? "unknown" : meta.modVersion;
                // The old version is made file-name safe, so "1.2.0+mc" becomes "1.2.0_mc".
                backup("update_" + sanitize(old) + "_" + STAMP.format(Instant.ofEpochMilli(now)), now);
            }
        }

        if (meta == null) meta = new Meta();
        meta.modVersion = currentVersion();
        writeMeta();
    }

    public static synchronized void beforeWrite() {
        if (!loaded) {
            beforeLoad();
        }
        if (meta == null) meta = new Meta();
        long now = System.currentTimeMillis();
        // With the last write at t and now t+7 min the gap is 7 minutes, so a backup is made
        // unless one was made after t+2 min; with no recorded write (0) no pre-edit backup is ever
        // made.
        boolean gap = meta.lastConfigWrite > 0 && now - meta.lastConfigWrite > PRE_EDIT_GAP_MS;
        // Update backups from beforeLoad also set lastBackup, so the first edit after an upgrade
        // does not back up again.
        boolean recentBackup = meta.lastBackup > 0 && now - meta.lastBackup <= PRE_EDIT_GAP_MS;
        if (gap && !recentBackup && hasConfigFiles()) {
            backup("pre_edit_" + STAMP.format(Instant.ofEpochMilli(now)), now);
        }
    }

    public static synchronized void afterWrite() {
        if (meta == null) meta = new Meta();
        meta.lastConfigWrite = System.currentTimeMillis();
        writeMeta();
    }

    /**
     * Only top-level .json files other than the meta file are copied; subfolders, including the
     * backups, are not.
     */
    private static void backup(String folderName, long now) {
        try {
            Files.createDirectories(BACKUP_DIR);
            Path folder = BACKUP_DIR.resolve(folderName);
            Files.createDirectories(folder);

            int copied = 0;
            try (Stream<Path> files = Files.list(Storage.CONFIG_DIR)) {
                List<Path> configs = files
                        .filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().endsWith(".json"))
                        .filter(path -> !path.getFileName().equals(META_FILE.getFileName()))
                        .toList();
                for (Path file : configs) {
                    Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                }
            }
            // The empty folder is removed and lastBackup is left unchanged, so such attempts
            // neither count toward pruning nor delay the next backup.
            if (copied == 0) {
                Files.deleteIfExists(folder);
                return;
            }

            if (meta == null) meta = new Meta();
            // Set only in memory: beforeLoad writes the meta right after, and after beforeWrite it
            // is written by afterWrite.
            meta.lastBackup = now;
            prune();
        } catch (Exception e) {
            LOGGER.warn("EasyMSC: failed to create config backup {}", folderName, e);
        }
    }

    private static void prune() {
        try (Stream<Path> dirs = Files.list(BACKUP_DIR)) {
            List<Path> folders = dirs.filter(Files::isDirectory).toList();
            // Each prefix is pruned on its own, and folders with other names are never deleted.
            pruneGroup(folders, "update_", MAX_UPDATE_BACKUPS);
            pruneGroup(folders, "pre_edit_", MAX_PRE_EDIT_BACKUPS);
        } catch (Exception e) {
            LOGGER.warn("EasyMSC: failed to prune config backups", e);
        }
    }

    private static void pruneGroup(List<Path> folders, String prefix, int max) throws IOException {
        List<Path> matching = folders.stream()
                .filter(path -> path.getFileName().toString().startsWith(prefix))
                .sorted(Comparator.comparingLong(ConfigBackup::lastModified))
                .toList();
        // Negative or zero when within the limit, so nothing is removed; seven pre_edit folders
        // with a limit of five delete the two oldest.
        int remove = matching.size() - max;
        for (int i = 0; i < remove; i++) {
            deleteTree(matching.get(i));
        }
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            // A folder whose time cannot be read sorts as oldest and is deleted first.
            return 0L;
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            List<Path> paths = walk.sorted(Comparator.reverseOrder()).toList();
            for (Path path : paths) {
                Files.deleteIfExists(path);
            }
        }
    }

    private static boolean hasConfigFiles() {
        if (!Files.isDirectory(Storage.CONFIG_DIR)) return false;
        try (Stream<Path> files = Files.list(Storage.CONFIG_DIR)) {
            return files.anyMatch(path -> Files.isRegularFile(path)
                    && path.getFileName().toString().endsWith(".json")
                    && !path.getFileName().equals(META_FILE.getFileName()));
        } catch (IOException e) {
            return false;
        }
    }

    public static String currentVersion() {
        return FabricLoader.getInstance()
                .getModContainer("easy_mob_spawn_control")
                .map(ModContainer::getMetadata)
                .map(metadata -> metadata.getVersion().getFriendlyString())
                .orElse("unknown");
    }

    /** True until the mob scope migration has been marked as done. */
    public static synchronized boolean needsMobScopeMigration() {
        if (!loaded) beforeLoad();
        // A meta file with no mobScopeVersion reads it as 0, which is below the target, so
        // migration is reported as needed.
        return meta == null || meta.mobScopeVersion < MOB_SCOPE_VERSION;
    }

    public static synchronized void markMobScopeMigrated() {
        if (meta == null) meta = new Meta();
        meta.mobScopeVersion = MOB_SCOPE_VERSION;
        writeMeta();
    }

    private static String sanitize(String value) {
        if (value == null || value.isBlank()) return "unknown";
        // Every character outside letters, digits, '.', '_' and '-' becomes '_'.
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static Meta readMeta() {
        try {
            // null from here, whether the file is missing or unreadable, makes beforeLoad treat
            // the old version as unknown.
            if (!Files.exists(META_FILE)) return null;
            String json = Files.readString(META_FILE, StandardCharsets.UTF_8);
            return GSON.fromJson(json, Meta.class);
        } catch (Exception e) {
            LOGGER.warn("EasyMSC: failed to read config metadata {}", META_FILE, e);
            return null;
        }
    }

    private static void writeMeta() {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(
                    META_FILE,
                    GSON.toJson(meta),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
        } catch (Exception e) {
            LOGGER.warn("EasyMSC: failed to write config metadata {}", META_FILE, e);
        }
    }

    private static final class Meta {
        String modVersion;
        long lastConfigWrite;
        long lastBackup;
        /**
         * 0 when absent from the file.
         */
        int mobScopeVersion;
    }
}

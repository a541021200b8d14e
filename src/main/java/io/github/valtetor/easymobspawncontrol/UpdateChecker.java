/*
 * Checks a remote JSON versions file for a newer release of this mod and builds the in-game notice
 * button. checkVersion fetches on a single background thread and reads the entry keyed by
 * MINECRAFT_VERSION. It compares that entry's latestVersion with CURRENT_VERSION and stores the
 * outcome in latestUpdateInfo before setting hasChecked. shouldShowUpdate and createUpdateButton
 * read only that stored outcome, so no button is built before the fetch completes or after it
 * fails.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.github.valtetor.easymobspawncontrol.gui.screens.UpdateInfoScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChecker {
    private static final Logger LOGGER = LogManager.getLogger("EasyMSC");
    /**
     * A single worker thread runs the fetches one at a time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Gson GSON = new Gson();

    private static final String CURRENT_VERSION = "1.8.0";
    private static final String MINECRAFT_VERSION = "26.3_fabric";
    /**
     * The system property easymsc.updateJsonUrl points the check at another address, for example
     * a versions file served on this machine.
     */
    private static final String UPDATE_JSON_URL = System.getProperty("easymsc.updateJsonUrl", "https://updates.example/easymsc/versions.json");

    /**
     * Stays null until a check succeeds. It is also null when the file has no entry for this
     * version or when the check failed.
     */
    private static UpdateInfo latestUpdateInfo = null;
    private static boolean hasChecked = false;

    public static class UpdateInfo {
        public String latestVersion;
        public String releaseDate;
        public String details;
        public boolean isUpdateAvailable;

        public UpdateInfo(String latestVersion, String releaseDate, String details, boolean isUpdateAvailable) {
            this.latestVersion = latestVersion;
            this.releaseDate = releaseDate;
            this.details = details;
            this.isUpdateAvailable = isUpdateAvailable;
        }
    }

    public static CompletableFuture<UpdateInfo> checkVersion() {
        // After a check has finished, later calls get the stored result, even when it is null.
        // Calls made while the first fetch is still running each queue another request, because
        // hasChecked is set only at the end.
        if (hasChecked) {
            return CompletableFuture.completedFuture(latestUpdateInfo);
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                URL url = new URL(UPDATE_JSON_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connecting is limited to 5000 ms, and so is each read, so a silent server ends
                // in the catch block instead of stalling the worker thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder jsonContent = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without newlines, which JSON parsing does not need.
                    jsonContent.append(line);
                }
                reader.close();

                JsonObject root = GSON.fromJson(jsonContent.toString(), JsonObject.class);

                // Expects a top-level object keyed by MINECRAFT_VERSION with latestVersion,
                // releaseDate and details as strings. If any of those fields is missing, the call
                // throws and lands in the catch block.
                if (root.has(MINECRAFT_VERSION)) {
                    JsonObject versionInfo = root.getAsJsonObject(MINECRAFT_VERSION);
                    String latestVersion = versionInfo.get("latestVersion").getAsString();
                    String releaseDate = versionInfo.get("releaseDate").getAsString();
                    String details = versionInfo.get("details").getAsString();

                    // A positive comparison means the remote version is newer than the running
                    // one.
                    boolean isUpdateAvailable = compareVersions(latestVersion, CURRENT_VERSION) > 0;

                    latestUpdateInfo = new UpdateInfo(latestVersion, releaseDate, details, isUpdateAvailable);
                    LOGGER.info("Update check complete. Latest: {}, Current: {}, Update available: {}",
                            latestVersion, CURRENT_VERSION, isUpdateAvailable);
                } else {
                    LOGGER.warn("No update info found for Minecraft version: {}", MINECRAFT_VERSION);
                    latestUpdateInfo = null;
                }

            } catch (Exception e) {
                // Any network, parse or field failure is logged, and no update is reported.
                LOGGER.error("Failed to check for updates", e);
                latestUpdateInfo = null;
            }

            // Set on failure too, so a failed check is not retried during this run.
            hasChecked = true;
            return latestUpdateInfo;
        }, EXECUTOR);
    }

    private static int compareVersions(String v1, String v2) {
        // Characters other than digits and dots are stripped before splitting, so "v1.9.0"
        // compares as 1.9.0. Missing parts count as 0, so "1.8" equals "1.8.0". Parts compare as
        // numbers, so 1.10.0 is newer than 1.8.0 because 10 is greater than 8.
        String[] parts1 = v1.replaceAll("[^0-9.]", "").split("\\.");
        String[] parts2 = v2.replaceAll("[^0-9.]", "").split("\\.");

        int length = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < length; i++) {
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (num1 != num2) {
                return Integer.compare(num1, num2);
            }
        }

        return 0;
    }

    public static boolean shouldShowUpdate() {
        // Returns false until a check has found a version newer than the current one.
        if (latestUpdateInfo == null || !latestUpdateInfo.isUpdateAvailable) {
            return false;
        }

        // CommonConfig.skipUpdate hides only that exact version, so a release newer than the
        // skipped one shows again.
        String skippedVersion = CommonConfig.skipUpdate;
        if (skippedVersion != null && !skippedVersion.isEmpty()) {
            return !skippedVersion.equals(latestUpdateInfo.latestVersion);
        }

        return true;
    }

    public static Button createUpdateButton() {
        // Returns null when there is nothing to show, so callers must handle a missing button.
        if (!shouldShowUpdate()) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();

        Component label = Component.translatable("easy_mob_spawn_control.update_available", CURRENT_VERSION, latestUpdateInfo.latestVersion);

        // The width is measured on the text with the gold and bold codes applied, because bold
        // glyphs are wider, and 4 pixels of padding are added.
        int buttonWidth = Minecraft.getInstance().font.width("§6§l" + label.getString()) + 4;
        int buttonHeight = 20;
        // The button is placed 10 scaled pixels from the right edge and 10 from the top, using the
        // window size at the moment it is created.
        int x = mc.getWindow().getGuiScaledWidth() - buttonWidth - 10;
        int y = 10;

        return new PlainTextButton(x, y, buttonWidth, buttonHeight, Component.literal("§6§l" + label.getString()),
                (btn) -> {
                    // The screen that is open when the button is clicked is recorded as the parent
                    // of the info screen.
                    UpdateInfoScreen scr = new UpdateInfoScreen(latestUpdateInfo);
                    scr.setParent(mc.gui.screen());
                    mc.setScreenAndShow(scr);
                },
                Minecraft.getInstance().font);
    }

    public static UpdateInfo getLatestUpdateInfo() {
        return latestUpdateInfo;
    }
}

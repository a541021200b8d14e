/*
 * Serves a versions JSON from a local HttpServer and points the mod's update check at it through
 * the easymsc.updateJsonUrl system property. Each boot mirrors System.err into the shared LOG
 * buffer and waits until the check has logged the expected text. Because the check runs once per
 * JVM, the URL must be set before the boot. The newer-version case and the helpers used by the
 * other UpdateCheck classes live here. The test drives the control screen's update button, the
 * info screen and "Skip This Version", then calls the private compareVersions directly.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.UpdateInfoScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The update check against a versions file served on this machine; each JVM checks once, so other cases have their own classes. */
class UpdateCheckTest {
    /**
     * Name of the key mapping that opens the spawn control screen when passed to game.pressKey.
     */
    static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";
    /**
     * Exact label the test clicks. It joins the running version with the 1.10.0 served by
     * serveNewerVersion.
     */
    private static final String BUTTON = "§6§lUpdate available: 1.8.0 -> 1.10.0";
    /**
     * Static and never cleared, so it collects everything written to System.err during this JVM's
     * boots.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    /** A versions file with one entry. */
    static String versions(String key, String version) {
        // The escaped \n inside details should come out as two separate lines, "Faster spawns" and
        // "Fewer bugs", on the info screen.
        return "{\"" + key + "\": {\"latestVersion\": \"" + version + "\", \"releaseDate\": \"2030-01-02\", \"details\": \"Faster spawns\\nFewer bugs\"}}";
    }

    /** Serves the versions file on 127.0.0.1 (null: a server that is down) and points the check at it. */
    static void serve(String json) throws IOException {
        // Port 0 lets the system choose a free port. The chosen port is read back when the URL is
        // built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // With null the server is stopped right after starting. Connections to that port then fail
        // and the handler, which would throw on json.getBytes, never runs.
        if (json == null) http.stop(0);
        System.setProperty("easymsc.updateJsonUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/versions.json");
    }

    /** Boots on the config as it is, keeping a copy of the log, and waits until the check has logged the text. */
    static Game boot(String logged) throws InterruptedException {
        PrintStream err = System.err;
        // Each byte goes to both LOG and the real stderr, so the log still shows while the test
        // can search it.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true));
        Game game = Game.integrated();
        // Polls every 100 ms, up to 100 times, giving the background check about 10 seconds to
        // log.
        for (int i = 0; i < 100 && !LOG.toString().contains(logged); i++) Thread.sleep(100);
        assertTrue(LOG.toString().contains(logged), LOG.toString());
        return game;
    }

    /** The control screen opens without the update button after a check that logged the text. */
    static void assertNoUpdate(String json, String logged) throws Exception {
        // The order matters: serve sets the URL before boot starts the check, and the wipe clears
        // any skipUpdate left by an earlier test.
        serve(json);
        TestGames.wipeConfig();
        Game game = boot(logged);
        game.pressKey(KEY);
        assertInstanceOf(SpawnControlScreen.class, game.screen());
        assertTrue(game.widgets().stream().noneMatch(l -> l.contains("Update available")), game.widgets().toString());
    }

    @BeforeAll
    static void serveNewerVersion() throws IOException {
        // Runs before the tests in this class. It serves 1.10.0 under the key 26.3_fabric, the key
        // the missing-key case reports for this build.
        serve(versions("26.3_fabric", "1.10.0"));
    }

    @Test
    void newerVersionIsOfferedUntilSkipped() throws Exception {
        TestGames.wipeConfig();
        // Skipping an older version does not hide a newer one.
        Files.createDirectories(Path.of("config/EasyMSC"));
        // A stored skip of 1.9.0 is older than the served 1.10.0, so the button must still appear.
        Files.writeString(Path.of("config/EasyMSC/common.json"), "{\"skipUpdate\": \"1.9.0\"}");
        Game game = boot("Update available: true");
        game.pressKey(KEY);
        game.click(BUTTON);
        assertInstanceOf(UpdateInfoScreen.class, game.screen());
        List<String> texts = new ArrayList<>();
        // Captures every centered text the info screen draws, so its content can be checked
        // without a display.
        game.screen().extractRenderState(new GuiGraphicsExtractor() {
            @Override
            public void centeredText(Font font, Component text, int x, int y, int color) {
                texts.add(text.getString());
            }
        }, -1, -1, 0);
        assertTrue(texts.containsAll(List.of("Latest Version: 1.10.0", "Released: 2030-01-02", "Faster spawns", "Fewer bugs")), texts.toString());
        game.click("gui.back");
        assertInstanceOf(SpawnControlScreen.class, game.screen());

        game.click(BUTTON);
        // Skipping should close the info screen, hide the button at once and save 1.10.0 as
        // skipUpdate in common.json.
        game.click("Skip This Version");
        assertInstanceOf(SpawnControlScreen.class, game.screen());
        assertTrue(game.widgets().stream().noneMatch(l -> l.contains("Update available")));
        assertTrue(TestGames.config("common").contains("\"skipUpdate\": \"1.10.0\""), TestGames.config("common"));
        // Key 256 is KEY_ESCAPE, which closes the screen. Reopening with the key then checks that
        // the skip still holds.
        ScreenDriver.key(256);
        game.pressKey(KEY);
        assertTrue(game.widgets().stream().noneMatch(l -> l.contains("Update available")));
    }

    @Test
    void versionsCompareByNumbersIgnoringOtherCharacters() throws Exception {
        // compareVersions is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method compare = UpdateChecker.class.getDeclaredMethod("compareVersions", String.class, String.class);
        compare.setAccessible(true);
        // Missing parts count as zero, so 1.8 equals 1.8.0. 1.10.0 is above 1.9.2 because 10 > 9
        // is compared as numbers, not text. The "v" and "-beta" are ignored.
        assertEquals(0, compare.invoke(null, "1.8", "1.8.0"));
        assertTrue((int) compare.invoke(null, "1.10.0", "1.9.2") > 0);
        assertEquals(0, compare.invoke(null, "v1.9.0-beta", "1.9.0"));
        assertTrue((int) compare.invoke(null, "1.9.2", "v1.10") < 0);
    }
}

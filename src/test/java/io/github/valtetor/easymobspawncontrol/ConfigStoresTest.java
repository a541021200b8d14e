/*
 * Writes the common, client and despawn settings in @BeforeAll, before any game boots. Each test
 * then checks one setting where a player meets it: the command permission level, the Creative-only
 * key, the far-and-idle despawn rules and the saved preview scale. Tests pass 2, 3 or 4 to
 * Game.integrated; against the configured level 3, the permission test expects 2 to be refused and
 * 3 to pass.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings are read once per run, so every test here boots on the files written before the first boot. */
class ConfigStoresTest {
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";

    @BeforeAll
    static void writeConfig() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        // requireCreative gates the key, and permissionLevel 3 gates the commands.
        write("common", "{\"requireCreative\": true, \"permissionLevel\": 3}");
        write("client", "{\"mobPreviewScale\": 1.5}");
        // Spider: enabled with 3600 idle seconds; skeleton: enabled with 2; creeper: the same
        // numbers as the skeleton but disabled, so vanilla despawning applies to it.
        write("despawn", "{\"minecraft:spider\": " + rule(true, 3600) + ", \"minecraft:skeleton\": " + rule(true, 2)
                + ", \"minecraft:creeper\": " + rule(false, 2) + "}");
    }

    private static String rule(boolean enabled, int idleSeconds) {
        // Every keep flag is off, so nothing but distance and idle time decides.
        return "{\"enabled\": " + enabled + ", \"minRange\": 16, \"idleSeconds\": " + idleSeconds
                + ", \"keepTagged\": false, \"keepWithItems\": false, \"keepVisible\": false}";
    }

    private static void write(String name, String json) throws IOException {
        Files.writeString(Storage.CONFIG_DIR.resolve(name + ".json"), json);
    }

    /** The server and the client's game mode, changed as the game's game-mode change does on both sides. */
    private static void setMode(Game game, GameType mode) {
        game.player().setGameMode(mode);
        game.client().gameMode.setLocalMode(mode);
    }

    @Test
    void commandsNeedTheConfiguredPermissionLevel() {
        Game below = Game.integrated(2);
        setMode(below, GameType.CREATIVE);
        // Below the level the reply is the parser's unknown-command error, and bans.json stays
        // without the zombie.
        assertEquals(List.of("Unknown or incomplete command, see below for error", "easymsc ban add \"minecraft:zombie\"<--[HERE]"),
                below.command("/easymsc ban add \"minecraft:zombie\""));
        assertFalse(TestGames.config("bans").contains("minecraft:zombie"));
        // Stopped before the second boot within the same test.
        below.stop();

        Game at = Game.integrated(3);
        setMode(at, GameType.CREATIVE);
        assertEquals(List.of("Banned minecraft:zombie"), at.command("/easymsc ban add \"minecraft:zombie\""));
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
    }

    @Test
    void keyOpensTheGuiOnlyInCreativeWhenRequired() {
        Game game = Game.integrated(4);
        game.pressKey(KEY);
        // Outside Creative the key opens nothing and posts exactly one chat line.
        assertNull(game.screen());
        assertEquals(List.of("EasyMSC is configured to require Creative mode."), game.chat());

        setMode(game, GameType.CREATIVE);
        game.pressKey(KEY);
        assertInstanceOf(SpawnControlScreen.class, game.screen());
    }

    @Test
    void despawnRulesKeepOrRemoveFarIdleMobs() {
        Game game = Game.integrated(4);
        ServerLevel level = game.server().overworld();
        Entity keptFar = SummonCommand.createEntity(level, EntityType.SPIDER, new Vec3(200.5, 64, 0.5));
        Entity idleNear = SummonCommand.createEntity(level, EntityType.SKELETON, new Vec3(50.5, 64, 0.5));
        Entity vanillaFar = SummonCommand.createEntity(level, EntityType.CREEPER, new Vec3(0.5, 64, 200.5));

        game.tick(1);
        // The creeper's rule is disabled, so at 200 blocks out it is gone after the first tick.
        assertTrue(vanillaFar.isRemoved(), "no enabled rule: gone beyond 128 blocks as in vanilla");
        assertFalse(idleNear.isRemoved(), "not idle for 2 seconds yet");
        // Sixty more ticks pass the skeleton's 2 idle seconds, which are 40 ticks.
        game.tick(60);
        assertTrue(idleNear.isRemoved(), "idle for 2 seconds beyond 16 blocks");
        // The spider stays even at 200 blocks: its enabled rule replaces vanilla removal until
        // 3600 idle seconds pass.
        assertFalse(keptFar.isRemoved(), "idle for less than 3600 seconds");
    }

    @Test
    void previewScaleIsReadAndWritten() {
        Game game = Game.integrated(4);
        setMode(game, GameType.CREATIVE);
        game.pressKey(KEY);
        game.type(0, "cow");
        game.click("4"); // the only row left in the list
        // GUI scale 2 gives a base of 30; the saved 1.5 makes it 45 and one notch up 46.
        assertTrue(ScreenDriver.scroll(320, 180, 1), game.widgets().toString());
        // Stored as a factor of the base size, not as the pixel size.
        double saved = JsonParser.parseString(TestGames.config("client")).getAsJsonObject().get("mobPreviewScale").getAsDouble();
        assertEquals(46 / 30.0, saved, 1e-9);
    }
}

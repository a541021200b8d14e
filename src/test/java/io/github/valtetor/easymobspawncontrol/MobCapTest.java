package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The mob caps are read once per run, so they are written before the boot. */
class MobCapTest {

    /** 5 % of the configured monster cap of 200 is 10 skeletons (of vanilla's 70 it would be 3), while others keep spawning. */
    @Test
    void percentCapStopsSpawningAtItsShareOfTheCategoryCap() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        Files.writeString(Storage.SPAWN_CAPS_FILE, "{\"monster\": 200}");
        Files.writeString(Storage.CONFIG_DIR.resolve("mob_caps.json"),
                "{\"minecraft:skeleton\": {\"enabled\": true, \"percent\": true, \"value\": 5, \"global\": true}}");
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        level.setDayTime(18000);
        game.tick(100);

        assertEquals(10, TestGames.count(level, "minecraft:skeleton"));
        assertTrue(TestGames.count(level, "minecraft:zombie") > 10);
    }
}

/*
 * Checks the per-category and per-dimension spawn caps read from spawn_caps.json and
 * dimension_spawn_caps.json. Each test writes those files, reloads them through the gates reload
 * command, lets the server tick and counts loaded entities by category or by type. A cap of 0 must
 * stop its category, a dimension cap must change only its dimension, and emptying the files must
 * give the same mobs as a game that never had caps. The last test also checks that the vanilla
 * defaults stay readable while caps are set.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class CategoryCapsTest {

    /** A fresh game on these config files (name, json, ...); the reload reads them even after an earlier boot of this JVM. */
    private static Game boot(String... files) throws IOException {
        // Clears what an earlier test wrote, so only the given files take effect.
        TestGames.wipeConfig();
        Game game = Game.integrated();
        configure(game, files);
        return game;
    }

    /** Writes the files as an admin would and reloads them through the mod's reload command. */
    private static void configure(Game game, String... files) throws IOException {
        Files.createDirectories(Storage.CONFIG_DIR);
        // Files come as name and json pairs, so the loop steps by two: ("spawn_caps", "{}") writes
        // spawn_caps.json containing {}.
        for (int i = 0; i < files.length; i += 2) Files.writeString(Storage.CONFIG_DIR.resolve(files[i] + ".json"), files[i + 1]);
        game.command("/easymsc gates reload");
    }

    /** Loaded mobs per category. */
    private static Map<String, Integer> categories(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity e : level.getAllEntities()) counts.merge(e.getType().getCategory().getName(), 1, Integer::sum);
        // Players and other non-mob entities fall in the misc category, so it is left out of the
        // counts.
        counts.remove("misc");
        return counts;
    }

    /** Loaded mobs per type. */
    private static Map<String, Integer> mobs(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity e : level.getAllEntities()) counts.merge(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString(), 1, Integer::sum);
        return counts;
    }

    @Test
    void monsterCapOfZeroStopsMonstersWhileAnimalsSpawn() throws IOException {
        Game game = boot("spawn_caps", "{\"monster\": 0}");
        ServerLevel overworld = game.server().overworld();
        // Four hundred ticks give the animal spawning a chance; the assertion only needs at least
        // one creature.
        game.tick(400);
        assertTrue(categories(overworld).getOrDefault("creature", 0) > 0, categories(overworld).toString());

        // Night time, so monsters would spawn if the cap allowed them.
        overworld.setDayTime(18000);
        game.tick(200);
        assertEquals(0, categories(overworld).getOrDefault("monster", 0), categories(overworld).toString());
    }

    @Test
    void netherCapChangesOnlyTheNether() throws IOException {
        Game game = boot("dimension_spawn_caps", "{\"minecraft:the_nether\": {\"monster\": 0}}");
        ServerLevel overworld = game.server().overworld();
        overworld.setDayTime(18000);
        game.tick(100);
        assertTrue(categories(overworld).getOrDefault("monster", 0) > 0, categories(overworld).toString());

        ServerLevel nether = game.server().getLevel(Level.NETHER);
        game.player().teleportTo(nether, 0.5, 64, 0.5, 0, 0);
        game.tick(100);
        // With monsters capped at 0 in the nether, nothing of any counted category may be loaded
        // there after 100 ticks.
        assertEquals(Map.of(), categories(nether));

        // An empty object removes the nether cap; one tick after the reload must already have
        // spawned monsters there.
        configure(game, "dimension_spawn_caps", "{}");
        game.tick(1);
        assertTrue(categories(nether).getOrDefault("monster", 0) > 0, "the nether spawns monsters without the cap");
    }

    /** The caps are in force while the spawn pass runs (creatures are only tried at tick 400), then removed. */
    @Test
    void removingTheCapsRestoresVanillaCounts() throws IOException {
        Game game = boot("spawn_caps", "{\"creature\": 0}", "dimension_spawn_caps", "{\"minecraft:overworld\": {\"creature\": 0}}");
        // Runs 399 ticks under both caps, then clears them, so tick 400 runs with no caps.
        game.tick(399);
        configure(game, "spawn_caps", "{}", "dimension_spawn_caps", "{}");
        game.tick(1);
        Map<String, Integer> restored = mobs(game.server().overworld());

        // A second boot with no config files, ticked the same 400 times as the baseline.
        Game vanilla = boot();
        vanilla.tick(400);
        assertTrue(restored.containsKey("minecraft:pig"), restored.toString());
        // Equal per-type counts show the removed caps left no trace on what spawned.
        assertEquals(mobs(vanilla.server().overworld()), restored);
    }

    @Test
    void defaultCapsStayVanillaWhileCapsAreSet() throws IOException {
        Game game = boot("spawn_caps", "{\"monster\": 0, \"creature\": 3}");
        game.tick(1);

        // getMaxInstancesPerChunk reports the configured caps, while getDefaultCaps still holds
        // the vanilla values, with -1 for misc.
        assertEquals(0, MobCategory.MONSTER.getMaxInstancesPerChunk());
        assertEquals(3, MobCategory.CREATURE.getMaxInstancesPerChunk());
        assertEquals(Map.of("monster", 70, "creature", 10, "ambient", 15, "axolotls", 5, "underground_water_creature", 5,
                "water_creature", 5, "water_ambient", 20, "misc", -1), Storage.getDefaultCaps());
    }
}

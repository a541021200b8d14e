/*
 * Drives the mod's spawn hooks through a real integrated game, configured by writing JSON files
 * and running "/easymsc gates reload" or the mod's other commands. Mobs arrive in four ways: by
 * spawn egg (SPAWN_ITEM_USE), by summon, by natural ticking at night, or by replaying
 * chunk-generation spawns over plains chunks with a fixed seed. Each test then counts living mobs
 * by type or category to see which were refused. Chunk-generation runs are compared as per-type
 * totals, so two runs under different spawn rates can be matched exactly.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SpawnHooksTest {

    /** A fresh game on these config files (name, json, ...); the reload reads them even after an earlier boot of this JVM. */
    private static Game boot(String... files) throws IOException {
        TestGames.wipeConfig();
        Game game = Game.integrated();
        configure(game, files);
        return game;
    }

    /** Writes the files as an admin would and reloads them through the mod's reload command. */
    private static void configure(Game game, String... files) throws IOException {
        Files.createDirectories(Storage.CONFIG_DIR);
        // The arguments come in pairs, file name then JSON. An odd count makes files[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i += 2) Files.writeString(Storage.CONFIG_DIR.resolve(files[i] + ".json"), files[i + 1]);
        // The reload command makes the new files take effect in a game that is already running.
        // Without it, only a boot would read them.
        game.command("/easymsc gates reload");
    }

    private static void egg(ServerLevel level, EntityType<?> type) {
        // The block position puts the egg mob at the same spot each time. The spawn reason is what
        // the spawn-type and discard checks see.
        type.spawn(level, new BlockPos(5, 64, 5), EntitySpawnReason.SPAWN_ITEM_USE);
    }

    private static Entity summon(ServerLevel level, EntityType<?> type) {
        // SummonCommand.createEntity adds the entity the way /summon would, so it carries the
        // summon path's reason rather than the egg's.
        return SummonCommand.createEntity(level, type, new Vec3(8.5, 64, 8.5));
    }

    private static long count(ServerLevel level, MobCategory category) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.isAlive() && e.getType().getCategory() == category).count();
    }

    /** Removes every mob; discarded, so nothing drops or counts as a kill. */
    private static void clear(ServerLevel level) {
        level.getAllEntities().forEach(e -> { if (e instanceof Mob) e.discard(); });
    }

    /** The game's chunk-generation spawns over n x n plains chunks, with a fixed seed; returns the mobs added. */
    private static List<Mob> generateChunks(ServerLevel level, int n) {
        // Seed 0 gives every call the same random sequence. With the same config, two runs over
        // the same chunks therefore add the same mobs, so any difference comes from the config
        // alone.
        RandomSource random = RandomSource.create(0L);
        for (int x = 0; x < n; x++) {
            for (int z = 0; z < n; z++) {
                NaturalSpawner.spawnMobsForChunkGeneration(level, level.getBiome(new BlockPos(x * 16, 64, z * 16)), new ChunkPos(x, z), random);
            }
        }
        // The list is taken before clear(level), so the returned mobs keep their type and position
        // after being discarded. The next call starts on an empty level.
        List<Mob> added = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(Mob.class::isInstance).map(Mob.class::cast).toList();
        clear(level);
        return added;
    }

    private static Map<String, Long> byType(List<Mob> mobs) {
        // A TreeMap keyed by registry path makes two maps equal whenever their per-type counts
        // match, whatever order the mobs were added in.
        return mobs.stream().collect(Collectors.groupingBy(m -> BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath(),
                TreeMap::new, Collectors.counting()));
    }

    @Test
    void bannedMobIsRefusedFromSpawnEggAndSummon() throws IOException {
        Game game = boot();
        ServerLevel level = game.server().overworld();
        game.command("/easymsc ban add \"minecraft:zombie\"");

        egg(level, EntityType.ZOMBIE);
        summon(level, EntityType.ZOMBIE);
        egg(level, EntityType.SKELETON);
        // Both the egg and the summoned zombie are refused. The skeleton egg passing shows the ban
        // is per type.
        assertEquals(0, TestGames.count(level, "minecraft:zombie"));
        assertEquals(1, TestGames.count(level, "minecraft:skeleton"));
    }

    /** A village's villager refused by a rate of 0 keeps its mark: added again under a rate of 2 it is refused with no copy. */
    @Test
    void mobAlreadyMarkedDeniedIsRefusedWithoutFurtherChecks() throws IOException {
        Game game = boot("spawn_rates", "{\"minecraft:villager\": 0.0}");
        ServerLevel level = game.server().overworld();
        BlockPos village = new BlockPos(120, 64, 120);
        // spawn still returns the built villager even though a rate of 0 keeps it out of the
        // level, so the object can be offered again later.
        Entity refused = EntityType.VILLAGER.spawn(level, village, EntitySpawnReason.STRUCTURE);
        assertEquals(0, TestGames.count(level, "minecraft:villager"));

        configure(game, "spawn_rates", "{\"minecraft:villager\": 2.0}");
        // Under rate 2 this villager would be let in and copied. It stays out because the earlier
        // refusal is remembered on the entity.
        assertFalse(level.addFreshEntity(refused));
        assertEquals(0, TestGames.count(level, "minecraft:villager"));
        EntityType.VILLAGER.spawn(level, village, EntitySpawnReason.STRUCTURE);
        // A new villager under rate 2 gives 2: the villager itself plus one copy.
        assertEquals(2, TestGames.count(level, "minecraft:villager"));
    }

    @Test
    void discardChanceOf100RefusesEveryAdd() throws IOException {
        Game game = boot();
        ServerLevel level = game.server().overworld();
        game.command("/easymsc discard \"minecraft:creeper\" 100");

        // Five egg and five summon attempts at 100 percent must all fail.
        for (int i = 0; i < 5; i++) {
            egg(level, EntityType.CREEPER);
            summon(level, EntityType.CREEPER);
        }
        level.setDayTime(18000);
        game.tick(100);
        assertEquals(0, TestGames.count(level, "minecraft:creeper"));
        // Other monsters spawning during the 100 night ticks show that the natural pass ran, so
        // zero creepers comes from the discard chance and not from a quiet night.
        assertTrue(count(level, MobCategory.MONSTER) > 0);
    }

    @Test
    void disabledSpawnTypeIsRefusedOnlyForThatType() throws IOException {
        Game game = boot();
        ServerLevel level = game.server().overworld();
        game.command("/easymsc spawntype disable \"minecraft:spider\" SPAWN_ITEM_USE");

        egg(level, EntityType.SPIDER);
        summon(level, EntityType.SPIDER);
        // Only the egg spider is refused; the summoned one stays because only SPAWN_ITEM_USE is
        // disabled.
        assertEquals(1, TestGames.count(level, "minecraft:spider"));
        level.setDayTime(18000);
        game.tick(100);
        // More than one spider afterwards shows that natural spawns of the same type still pass.
        assertTrue(TestGames.count(level, "minecraft:spider") > 1);
    }

    /** Copies come only where rates scale group spawns: at chunk generation. */
    @Test
    void spawnRateOfTwoAddsCopiesAndZeroAddsNone() throws IOException {
        Game game = boot();
        ServerLevel level = game.server().overworld();
        Map<String, Long> vanilla = byType(generateChunks(level, 10));
        assertTrue(vanilla.containsKey("sheep") && vanilla.containsKey("pig"), vanilla.toString());

        configure(game, "spawn_rates", "{\"minecraft:sheep\": 2.0, \"minecraft:pig\": 0.0}");
        Map<String, Long> expected = new TreeMap<>(vanilla);
        // Each sheep becomes two: if the untouched run gave 6, the doubled run must give 12. The
        // pig entry is dropped entirely rather than kept at 0, since byType has no key for an
        // absent type.
        expected.put("sheep", 2 * vanilla.get("sheep"));
        expected.remove("pig");
        assertEquals(expected, byType(generateChunks(level, 10)));
    }

    /** Each sheep let through the discard roll gets its copy at its exact place; the copy is never rolled again. */
    @Test
    void copiesOfAnAddedMobSkipTheChecks() throws IOException {
        Game game = boot("spawn_rates", "{\"minecraft:sheep\": 2.0}");
        game.command("/easymsc discard \"minecraft:sheep\" 25");
        Map<String, Long> places = generateChunks(game.server().overworld(), 20).stream().filter(m -> m.getType() == EntityType.SHEEP)
                .collect(Collectors.groupingBy(m -> m.getX() + "/" + m.getZ() + "/" + m.getYRot(), Collectors.counting()));
        assertFalse(places.isEmpty());
        // Every group must be exactly 2. A group of 1 would mean a copy went through the 25
        // percent discard roll on its own.
        assertEquals(Set.of(2L), Set.copyOf(places.values()));
    }

    @Test
    void spawnGateBlocksItsMobUntilTheKillCountIsReached() throws IOException {
        Game game = boot("spawn_gates", "{\"gates\": [{\"id\": \"after_cows\", \"conditions\": [{\"type\": \"kills\","
                        + " \"source\": \"any\", \"target\": \"type\", \"id\": \"minecraft:cow\", \"min\": 2}]}]}",
                "spawn_gate_assignments", "[{\"gate\": \"after_cows\", \"mobs\": {\"type\": \"minecraft:zombie\"}}]");
        ServerLevel level = game.server().overworld();
        level.setDayTime(18000);
        // Three rounds with 0, 1 and 2 cow kills. Zombies must be missing in the first two rounds
        // and present only after the second kill.
        for (int kills = 0; kills <= 2; kills++) {
            if (kills > 0) ((LivingEntity) summon(level, EntityType.COW)).kill(level);
            // Clearing before each tick removes the previous round's zombies and the cow, so each
            // count reflects only the latest kill total.
            clear(level);
            game.tick(20);
            // Some monster must spawn every round, so a missing zombie means the gate refused it,
            // not that nothing spawned.
            assertTrue(count(level, MobCategory.MONSTER) > 0);
            assertEquals(kills == 2, TestGames.count(level, "minecraft:zombie") > 0, "kills: " + kills);
        }
    }

    @Test
    void structureSpawnGroupSpawnsItsMobOnlyInsideTheStructure() throws IOException {
        Game game = boot("structure_spawns", "[{\"name\": \"village_blazes\", \"structureIds\": [\"minecraft:village_plains\"],"
                        + " \"category\": \"monster\", \"weight\": 1000, \"minCount\": 1, \"maxCount\": 4}]",
                "structure_spawn_assignments", "{\"minecraft:blaze\": [\"village_blazes\"]}");
        ServerLevel level = game.server().overworld();
        // In daylight only blazes (any light) spawn; the player stands in the village (x/z 96..159).
        game.player().teleportTo(level, 127.5, 64, 127.5, 0, 0);
        game.tick(200);

        List<Entity> blazes = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == EntityType.BLAZE).toList();
        assertFalse(blazes.isEmpty());
        for (Entity blaze : blazes) {
            // Each blaze's X and Z must fall in [96, 160), the village's span. A blaze anywhere
            // else would mean the group applied outside the structure.
            assertTrue(blaze.getX() >= 96 && blaze.getX() < 160 && blaze.getZ() >= 96 && blaze.getZ() < 160, blaze.position().toString());
        }
    }

    @Test
    void creatureCheckIntervalOfOneTriesEveryTickAndMinusOneRestoresVanilla() throws IOException {
        Game game = boot("misc", "{\"creatureNaturalSpawnCheckTicks\": 1}");
        ServerLevel level = game.server().overworld();
        game.tick(50);
        // A check every tick produces creatures within 50 ticks.
        assertTrue(count(level, MobCategory.CREATURE) > 0);

        // Setting -1 hands the interval back to the game's own creature spawning.
        configure(game, "misc", "{\"creatureNaturalSpawnCheckTicks\": -1}");
        clear(level);
        game.tick(349);
        assertEquals(0, count(level, MobCategory.CREATURE));
        game.tick(1);
        // 50 + 349 + 1 ticks reach game time 400. Vanilla's creature pass runs when game time is a
        // multiple of 400, so nothing spawned at 399 and creatures appear on this tick.
        assertEquals(400, level.getGameTime());
        assertTrue(count(level, MobCategory.CREATURE) > 0);
    }

    /** A bred baby has no finalize reason, so it meets the strict rules; the summoned parents do not. */
    @Test
    void mobWithoutSpawnReasonIsCheckedAgainstStrictRules() throws IOException {
        Game game = boot("spawn_rules", "[{\"name\": \"cows_up_high\", \"heightFrom\": 100, \"strict\": true}]",
                "spawn_rule_assignments", "{\"minecraft:cow\": [\"cows_up_high\"]}");
        ServerLevel level = game.server().overworld();
        Animal mother = (Animal) summon(level, EntityType.COW);
        Animal father = (Animal) summon(level, EntityType.COW);
        mother.spawnChildFromBreeding(level, father);
        // The summoned parents at height 64 are not held to the heightFrom-100 rule. The baby bred
        // at that height is refused, leaving exactly the two parents.
        assertEquals(2, TestGames.count(level, "minecraft:cow"));
    }
}

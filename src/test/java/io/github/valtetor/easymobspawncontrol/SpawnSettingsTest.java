/*
 * Tests the mod's file-driven settings, written once before any boot: zombie attributes and
 * equipment, spawn-list overrides, biome additions and removals, and spawn rules. Each test boots
 * its own integrated game and checks either a biome's spawn list at a fixed x on the z=0 line or
 * what actually spawns after a number of ticks. The tests rely on which biome lies at each checked
 * x: plains at 0, the desert blazes' biome at 700 and the forest pillagers' biome at -700.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** These settings are read once per run, so every test here boots on the files written before the first boot. */
class SpawnSettingsTest {
    @BeforeAll
    static void writeConfig() throws IOException {
        // @BeforeAll runs before the first boot, so every test in the class sees these same files.
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        write("attributes", "{\"global\": {\"minecraft:zombie\": {\"minecraft:max_health\": 40.0}}}");
        write("equipment", "{\"global\": {\"minecraft:zombie\": {\"head\": {\"itemIds\": [\"minecraft:iron_helmet\"], \"chance\": 1.0}}}}");
        write("spawn_data", "{\"minecraft:witch\": {\"weight\": 200, \"min\": 4, \"max\": 4},"
                + " \"minecraft:enderman\": {\"weight\": 0, \"min\": 2, \"max\": 0}, \"minecraft:bat\": {\"weight\": 0, \"min\": 4, \"max\": 2}}");
        write("biome_spawns", "[{\"name\": \"desert_blazes\", \"biomeIds\": [\"minecraft:desert\"], \"category\": \"monster\","
                + " \"weight\": 1000, \"minCount\": 1, \"maxCount\": 2}, {\"name\": \"forest_pillagers\","
                + " \"biomeIds\": [\"#minecraft:is_forest\"], \"category\": \"monster\", \"weight\": 5, \"minCount\": 1, \"maxCount\": 1}]");
        write("biome_spawn_assignments", "{\"minecraft:blaze\": [\"desert_blazes\"], \"minecraft:pillager\": [\"forest_pillagers\"],"
                + " \"minecraft:cow\": [\"0_remove_default_biome_spawns\"]}");
        write("spawn_rules", "[{\"name\": \"bright_skeletons\", \"minLight\": 12, \"maxLight\": 15},"
                + " {\"name\": \"plains_creepers_up_high\", \"heightFrom\": 100, \"biomeIds\": [\"minecraft:plains\"]}]");
        write("spawn_rule_assignments", "{\"minecraft:skeleton\": [\"bright_skeletons\"], \"minecraft:creeper\": [\"plains_creepers_up_high\"]}");
    }

    private static void write(String name, String json) throws IOException {
        Files.writeString(Storage.CONFIG_DIR.resolve(name + ".json"), json);
    }

    private static List<LivingEntity> mobs(ServerLevel level, EntityType<?> type) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.isAlive() && e.getType() == type).map(e -> (LivingEntity) e).toList();
    }

    private static void clear(ServerLevel level) {
        level.getAllEntities().forEach(e -> { if (e instanceof Mob) e.discard(); });
    }

    /** The spawn list the spawn pass draws from at x, by mob path: "weight count". */
    private static Map<String, String> spawnList(ServerLevel level, int x, MobCategory category) {
        // Each entry becomes "weight min-max". If one mob appears twice in a list, the two strings
        // are joined with a comma, so a duplicate shows up in the assertion.
        return level.getBiome(new BlockPos(x, 64, 0)).value().getMobSettings().getMobsToSpawn(category).unwrap().stream()
                .collect(Collectors.toMap(w -> BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).getPath(),
                        w -> w.weight() + " " + w.value().count().minInclusive()
                                + "-" + w.value().count().maxInclusive(), (a, b) -> a + ", " + b, TreeMap::new));
    }

    /** Health is filled up to the new maximum. */
    @Test
    void summonedAndNaturalMobsGetTheConfiguredMaxHealth() {
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        LivingEntity summoned = (LivingEntity) SummonCommand.createEntity(level, EntityType.ZOMBIE, new Vec3(8.5, 64, 8.5));
        // The base value is 40, and the current health is 40 too, so health was raised to the new
        // maximum.
        assertEquals(40.0, summoned.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        assertEquals(40.0F, summoned.getHealth());

        clear(level);
        level.setDayTime(18000);
        game.tick(20);
        List<LivingEntity> natural = mobs(level, EntityType.ZOMBIE);
        assertFalse(natural.isEmpty());
        // Natural zombies spawned at night must also have 40 health, not only summoned ones.
        natural.forEach(z -> assertEquals(40.0F, z.getHealth()));
    }

    /** Also after a reload of a file that maps another mob to null: that mob is dropped, the others stay. */
    @Test
    void mobFromASpawnEggWearsTheConfiguredItem() throws IOException {
        Game game = Game.integrated();
        Mob zombie = (Mob) EntityType.ZOMBIE.spawn(game.server().overworld(), new BlockPos(5, 64, 5), EntitySpawnReason.SPAWN_ITEM_USE);
        assertTrue(zombie.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        // Only the head slot is configured, so the main hand stays empty.
        assertTrue(zombie.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());

        write("equipment", "{\"global\": {\"minecraft:skeleton\": null,"
                + " \"minecraft:zombie\": {\"head\": {\"itemIds\": [\"minecraft:iron_helmet\"], \"chance\": 1.0}}}}");
        EquipmentStorage.reload();
        zombie = (Mob) EntityType.ZOMBIE.spawn(game.server().overworld(), new BlockPos(5, 64, 5), EntitySpawnReason.SPAWN_ITEM_USE);
        assertTrue(zombie.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
    }

    /** Also: a field of 0 or less keeps the game's value (weight) or falls back (max = min), as a max below the min does. */
    @Test
    void spawnDataOverrideChangesTheSpawnListAndTheMobStillSpawnsNaturally() {
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        Map<String, String> monsters = spawnList(level, 0, MobCategory.MONSTER);
        assertEquals("200 4-4", monsters.get("witch"));
        // Enderman weight 0 keeps the game's 10, and its max of 0 falls back to the min, giving
        // 2-2.
        assertEquals("10 2-2", monsters.get("enderman"));
        // The spider has no entry and keeps its own list values.
        assertEquals("100 4-4", monsters.get("spider"));
        // The bat's weight 0 keeps 10, and its max of 2 below the min of 4 falls back to 4-4.
        assertEquals("10 4-4", spawnList(level, 0, MobCategory.AMBIENT).get("bat"));

        level.setDayTime(18000);
        game.tick(20);
        long witches = TestGames.count(level, "minecraft:witch");
        for (String other : List.of("zombie", "spider", "creeper")) {
            // With weight 200 against the others' 100, witches must outnumber each of zombie,
            // spider and creeper after a night pass.
            assertTrue(witches > TestGames.count(level, "minecraft:" + other), other + " " + witches);
        }
    }

    @Test
    void biomeSpawnsAddToTheSelectedBiomesAndTheRemoverTakesTheMobOut() {
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        // At x 700 the blaze is listed with weight 1000 and count 1-2. At x -700 the pillager
        // appears with weight 5.
        assertEquals("1000 1-2", spawnList(level, 700, MobCategory.MONSTER).get("blaze"));
        assertEquals("5 1-1", spawnList(level, -700, MobCategory.MONSTER).get("pillager"));
        Map<String, String> plains = spawnList(level, 0, MobCategory.MONSTER);
        // Plains at x 0 matches neither group's biome list, so neither mob is added there.
        assertFalse(plains.containsKey("blaze") || plains.containsKey("pillager"), plains.toString());
        for (int x : new int[] {0, -700}) {
            Map<String, String> animals = spawnList(level, x, MobCategory.CREATURE);
            // The cow is gone from both lists while the sheep stays, so the remover takes only the
            // assigned mob out.
            assertFalse(animals.containsKey("cow"), animals.toString());
            assertTrue(animals.containsKey("sheep"), animals.toString());
        }

        game.player().teleportTo(level, 700.5, 64, 0.5, 0, 0);
        game.tick(20);
        // With weight 1000 in that biome, blazes spawn within 20 ticks of the player standing
        // there.
        assertTrue(TestGames.count(level, "minecraft:blaze") > 0);
    }

    /** The light rule turns the game's darkness rule round; the plains-only rule leaves the forest alone. */
    @Test
    void assignedSpawnRulesDecideWhereTheirMobsSpawnNaturally() {
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        game.tick(20);
        // In daylight the light is within bright_skeletons' 12 to 15, so skeletons spawn where the
        // game would refuse them.
        assertTrue(TestGames.count(level, "minecraft:skeleton") > 0);

        clear(level);
        level.setDayTime(18000);
        game.tick(20);
        assertEquals(0, TestGames.count(level, "minecraft:skeleton"));
        // At midnight skeletons fail the light rule. Creepers on plains stay below the rule's
        // height of 100, while zombies, which have no rule, still spawn.
        assertEquals(0, TestGames.count(level, "minecraft:creeper"));
        assertTrue(TestGames.count(level, "minecraft:zombie") > 0);

        game.player().teleportTo(level, -700.5, 64, 0.5, 0, 0);
        clear(level);
        game.tick(20);
        // The creeper rule names only plains, so in the biome at x -700 creepers spawn at night.
        assertTrue(TestGames.count(level, "minecraft:creeper") > 0);
    }
}

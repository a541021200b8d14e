/*
 * Checks custom mob drops end to end. boot writes a drops file and a disabled-vanilla list into
 * the config folder before the game starts. Each test then summons mobs in the overworld, kills
 * them and gathers the item entities they leave behind. The drop helper gives every entry a chance
 * of 1.0, so what falls depends only on the count range, durability share and age rule under test.
 * The last test instead opens the control screen and checks that the Drops panel lists a mob's
 * default loot, first from an integrated server and then from a remote one.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The drops are read once per run, so every test here boots on the same files, written before the boot. */
class DropsTest {
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";
    /**
     * Zombie tests a 2 to 3 count range and cow a drop with its vanilla drops off. Chicken has one
     * entry per age rule. Skeleton tests the durability share on an unstackable item, and creeper
     * a count above a full stack plus durabilities 0 and 100.
     */
    private static final String DROPS = "{"
            + "\"minecraft:zombie\": [" + drop("diamond", 2, 3, 0, "default") + "],"
            + "\"minecraft:cow\": [" + drop("emerald", 1, 1, 0, "default") + "],"
            + "\"minecraft:chicken\": [" + drop("egg", 1, 1, 0, "baby") + ", " + drop("apple", 1, 1, 0, "adult") + ", "
            + drop("diamond", 1, 1, 0, "any") + ", " + drop("emerald", 1, 1, 0, "default") + "],"
            + "\"minecraft:skeleton\": [" + drop("diamond_sword", 3, 3, 40, "any") + "],"
            + "\"minecraft:creeper\": [" + drop("ender_pearl", 20, 20, 0, "any") + ", " + drop("bow", 1, 1, 0, "any") + ", "
            + drop("iron_sword", 1, 1, 100, "any") + "]}";

    /**
     * minDamage and maxDamage are both set to the durability argument, so a dropped item's damage
     * is fixed rather than drawn from a range.
     */
    private static String drop(String item, int min, int max, int durability, String age) {
        return "{\"itemId\": \"minecraft:" + item + "\", \"chance\": 1.0, \"min\": " + min + ", \"max\": " + max
                + ", \"minDamage\": " + durability + ", \"maxDamage\": " + durability + ", \"age\": \"" + age + "\"}";
    }

    private static Game boot(boolean remote) throws IOException {
        // The folder is wiped first, so no file from an earlier test is read alongside these two.
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        Files.writeString(Storage.CONFIG_DIR.resolve("drops.json"), DROPS);
        Files.writeString(Storage.CONFIG_DIR.resolve("disabled_vanilla_drops.json"), "[\"minecraft:cow\"]");
        return remote ? Game.remote() : Game.integrated();
    }

    private static Mob summon(ServerLevel level, EntityType<?> type) {
        return (Mob) SummonCommand.createEntity(level, type, new Vec3(8.5, 64, 8.5));
    }

    /** Kills the mob as /kill does and picks up what it dropped. */
    private static List<ItemStack> kill(ServerLevel level, Mob mob) {
        mob.kill(level);
        List<ItemStack> drops = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof ItemEntity item) {
                drops.add(item.getItem());
                // Each collected item entity is discarded, so the next kill in the same level
                // reports only its own drops; the 30-kill loop relies on this.
                item.discard();
            }
        }
        return drops;
    }

    private static Set<String> ids(List<ItemStack> drops) {
        // Item paths without namespace go into a sorted set, so duplicates collapse and tests
        // compare kinds of item, not stacks.
        return drops.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).collect(Collectors.toCollection(TreeSet::new));
    }

    private static List<ItemStack> only(List<ItemStack> drops, String item) {
        return drops.stream().filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(item)).toList();
    }

    @Test
    void customDropOf100PercentDropsOneStackWithACountInItsRange() throws IOException {
        ServerLevel level = boot(false).server().overworld();
        Set<Integer> counts = new TreeSet<>();
        boolean vanilla = false;
        // Thirty kills give the random count room to show both ends of the 2 to 3 range.
        for (int i = 0; i < 30; i++) {
            List<ItemStack> drops = kill(level, summon(level, EntityType.ZOMBIE));
            List<ItemStack> diamonds = only(drops, "diamond");
            // Each kill drops exactly one diamond stack, never the count split over several
            // stacks.
            assertEquals(1, diamonds.size());
            counts.add(diamonds.get(0).getCount());
            // Rotten flesh is not required on every kill, only on at least one of the thirty.
            vanilla |= !only(drops, "rotten_flesh").isEmpty();
        }
        assertEquals(Set.of(2, 3), counts);
        assertTrue(vanilla, "vanilla drops stay on");
    }

    @Test
    void withVanillaDropsDisabledOnlyTheCustomDropsFall() throws IOException {
        ServerLevel level = boot(false).server().overworld();
        List<ItemStack> drops = kill(level, summon(level, EntityType.COW));
        assertEquals(Set.of("emerald"), ids(drops));
        // One stack in total proves that no vanilla cow drop fell beside the emerald.
        assertEquals(1, drops.size());
    }

    /** A mob mapped to a null list, globally or in a variant, is dropped on load and the other drops stay. */
    @Test
    void aNullDropListIsDroppedOnLoad() throws IOException {
        ServerLevel level = boot(false).server().overworld();
        // substring(1) removes the opening brace of DROPS, so its entries join the global object
        // after the null pig entry. The closing brace of DROPS then closes global before variants
        // follows.
        Files.writeString(DropStorage.DROPS_FILE, "{\"global\": {\"minecraft:pig\": null, " + DROPS.substring(1)
                + ", \"variants\": {\"big\": {\"minecraft:pig\": null}}}");
        DropStorage.reload();
        // The zombie still drops its one diamond stack, so the null entries did not throw away the
        // rest of the file.
        assertEquals(1, only(kill(level, summon(level, EntityType.ZOMBIE)), "diamond").size());
    }

    /** Default: animals drop as adults only, other mobs at any age. */
    @Test
    void ageRulesHold() throws IOException {
        ServerLevel level = boot(false).server().overworld();
        Set<String> adult = ids(kill(level, summon(level, EntityType.CHICKEN)));
        // An adult chicken drops apple (adult), diamond (any) and emerald (default, which for an
        // animal means adult), but not egg (baby). containsAll lets other items fall as well.
        assertTrue(adult.containsAll(Set.of("apple", "diamond", "emerald")) && !adult.contains("egg"), adult.toString());

        ((Animal) summon(level, EntityType.CHICKEN)).spawnChildFromBreeding(level, (Animal) summon(level, EntityType.CHICKEN));
        // Both parents are adults, so the one mob reporting isBaby is the new chick.
        Mob baby = (Mob) StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof Mob m && m.isBaby()).findFirst().orElseThrow();
        // The chick drops only the any and baby entries; the default and adult entries are held
        // back.
        assertEquals(Set.of("diamond", "egg"), ids(kill(level, baby)));

        Mob babyZombie = summon(level, EntityType.ZOMBIE);
        babyZombie.setBaby(true);
        // A zombie is not an animal, so its default-age drop still falls when it is a baby.
        assertEquals(Set.of("diamond"), ids(kill(level, babyZombie)));
    }

    /** Unstackable items drop one at a time, each damaged to leave the set share of durability; stacks stop at full. */
    @Test
    void countAndDurabilityRules() throws IOException {
        ServerLevel level = boot(false).server().overworld();
        // min and max are both 3, so exactly three swords drop, each a stack of one.
        List<ItemStack> swords = only(kill(level, summon(level, EntityType.SKELETON)), "diamond_sword");
        assertEquals(3, swords.size());
        for (ItemStack sword : swords) {
            assertEquals(1, sword.getCount());
            // Durability 40 leaves 40% of the sword's uses: 1561 - (int) (1560 * 0.4) = 1561 - 624
            // = 937.
            assertEquals(1561 - (int) (1560 * 0.4), sword.getDamageValue());
        }

        List<ItemStack> drops = kill(level, summon(level, EntityType.CREEPER));
        // Twenty pearls are asked for, but the result is one stack of 16, the pearl's full stack.
        assertEquals(List.of(16), only(drops, "ender_pearl").stream().map(ItemStack::getCount).toList());
        // Durability 0 leaves the bow at damage 383 of 384, one use from breaking.
        assertEquals(384 - 1, only(drops, "bow").get(0).getDamageValue());
        // Durability 100 gives a damage of 1, not 0.
        assertEquals(1, only(drops, "iron_sword").get(0).getDamageValue());
    }

    /** The list comes from the server's loot tables: the integrated one, then a remote one (another mob, as the client keeps the answer). */
    @Test
    void dropsScreenListsTheDefaultDropsFromTheServer() throws IOException {
        for (String mob : List.of("zombie", "skeleton")) {
            // The zombie round boots an integrated game and the skeleton round a remote one; boot
            // rewrites both files each round.
            Game game = boot(mob.equals("skeleton"));
            game.pressKey(KEY);
            // The screen may open a few ticks after the key press, so up to 20 single ticks are
            // waited for it.
            for (int i = 0; i < 20 && game.screen() == null; i++) game.tick(1);
            game.type(0, mob);
            game.click("entity.minecraft." + mob);
            ScreenDriver.scroll(555, 150, -1);
            game.click("Drops*"); // starred: the mob has custom drops
            List<String> rows = game.widgets().stream().filter(l -> l.contains("DropEntry")).toList();
            // The expected rows are items from each mob's default loot, not the custom drops in
            // DROPS.
            List<String> expected = mob.equals("zombie") ? List.of("rotten_flesh") : List.of("bone", "arrow");
            for (String item : expected) assertTrue(rows.stream().anyMatch(r -> r.contains("\"minecraft:" + item + "\"")), rows.toString());
            // Stopping the game leaves the next round free to boot its own.
            game.stop();
        }
    }
}

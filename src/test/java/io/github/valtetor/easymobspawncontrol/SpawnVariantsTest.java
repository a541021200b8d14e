/*
 * Writes variant, attribute, equipment and drop files before any game boots, then summons one
 * zombie near the origin and one at x 700, which the test expects to be desert. It checks which
 * variant id each zombie is stamped with and that the winning variant's attributes, loadout and
 * drops apply. The config is written in a @BeforeAll step because the files are read once per run.
 * The test then calls Game.integrated() directly instead of TestGames.integrated(), which would
 * wipe those files first.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.StreamSupport;

import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The variant files are read once per run, so they are written before the first boot. */
class SpawnVariantsTest {
    /**
     * Runs once before any test here. It wipes the config first so that files left by other test
     * classes cannot mix with the ones written below.
     */
    @BeforeAll
    static void writeConfig() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        // In the desert both any_zombie (priority 1) and desert_brute (priority 5) hold, so
        // desert_brute should win there. nether_only has the highest priority (9) but names only
        // the nether. If its dimension filter were ignored, both overworld zombies would be
        // stamped nether_only.
        write("spawn_variants", "{\"variants\": [{\"id\": \"desert_brute\", \"priority\": 5, \"conditions\": [{\"type\": \"biome\","
                + " \"id\": \"minecraft:desert\"}]}, {\"id\": \"any_zombie\", \"priority\": 1, \"conditions\": [{\"type\": \"mob_height\","
                + " \"min\": 0}]}, {\"id\": \"nether_only\", \"priority\": 9, \"dimensions\": [\"minecraft:the_nether\"],"
                + " \"conditions\": [{\"type\": \"mob_height\", \"min\": 0}]}]}");
        // Variant values go over the global ones key by key: max_health becomes 45 or 60 instead
        // of 30. Armor 4.0 comes only from the global entry and still applies to desert_brute,
        // which the test checks.
        write("attributes", "{\"global\": {\"minecraft:zombie\": {\"minecraft:armor\": 4.0, \"minecraft:max_health\": 30.0}},"
                + " \"variants\": {\"desert_brute\": {\"minecraft:zombie\": {\"minecraft:max_health\": 60.0}},"
                + " \"any_zombie\": {\"minecraft:zombie\": {\"minecraft:max_health\": 45.0}},"
                + " \"nether_only\": {\"minecraft:zombie\": {\"minecraft:max_health\": 99.0}}}}");
        // The desert_brute loadout replaces the global one rather than adding to it. The brute
        // should therefore wear the helmet and hold nothing in its main hand, while any_zombie
        // keeps the global sword.
        write("equipment", "{\"global\": {\"minecraft:zombie\": {\"mainhand\": {\"itemIds\": [\"minecraft:iron_sword\"]}}},"
                + " \"variants\": {\"desert_brute\": {\"minecraft:zombie\": {\"head\": {\"itemIds\": [\"minecraft:iron_helmet\"]}}}}}");
        // Only desert_brute drops anything, and min = max = 1 makes the drop exactly one diamond.
        write("drops", "{\"variants\": {\"desert_brute\": {\"minecraft:zombie\": [{\"itemId\": \"minecraft:diamond\", \"min\": 1, \"max\": 1}]}}}");
    }

    /**
     * Writes into Storage.CONFIG_DIR, which writeConfig creates first. Files.writeString replaces
     * any file of the same name.
     */
    private static void write(String name, String json) throws IOException {
        Files.writeString(Storage.CONFIG_DIR.resolve(name + ".json"), json);
    }

    /**
     * Reads the variant id kept in the mob's CUSTOM_DATA under SpawnVariant.NBT_TAG. It returns ""
     * when that tag is absent.
     */
    private static String stamp(LivingEntity mob) {
        return mob.get(DataComponents.CUSTOM_DATA).copyTag().getString(SpawnVariant.NBT_TAG).orElse("");
    }

    /**
     * Counts diamond item entities on the ground, not the items in their stacks. A single
     * one-diamond drop therefore counts as 1.
     */
    private static long diamonds(ServerLevel level) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.DIAMOND)).count();
    }

    /**
     * The highest-priority variant that holds in this dimension wins; its attributes go over the global ones, its
     * loadout replaces the global one, and its drops follow the stamp even after the mob has left the desert.
     */
    @Test
    void matchingVariantIsStampedOnTheMobAndItsSettingsApply() {
        // Game.integrated() is called directly so the config written in writeConfig survives the
        // boot.
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        LivingEntity plain = (LivingEntity) SummonCommand.createEntity(level, EntityType.ZOMBIE, new Vec3(8.5, 64, 8.5));
        LivingEntity brute = (LivingEntity) SummonCommand.createEntity(level, EntityType.ZOMBIE, new Vec3(700.5, 64, 0.5));

        assertEquals("any_zombie", stamp(plain));
        assertEquals(45.0F, plain.getMaxHealth());
        assertTrue(plain.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.IRON_SWORD));
        assertTrue(plain.getItemBySlot(EquipmentSlot.HEAD).isEmpty());

        assertEquals("desert_brute", stamp(brute));
        // Checks current health, not just max health. This shows the mob starts at the raised 60,
        // not at a lower default.
        assertEquals(60.0F, brute.getHealth());
        assertEquals(4.0, brute.getAttributeValue(Attributes.ARMOR));
        assertTrue(brute.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        assertTrue(brute.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());

        // The plain zombie is killed first: any_zombie has no drops, so the diamond count stays 0.
        plain.kill(level);
        assertEquals(0, diamonds(level));
        // The brute is moved next to the plain zombie's spot before it dies. The diamond then
        // proves that drops follow the stamp, not the biome the mob dies in.
        brute.snapTo(9.5, 64, 8.5, 0, 0);
        brute.kill(level);
        assertEquals(1, diamonds(level));
    }
}

/*
 * Plays each mob editor through its on-screen widgets, then checks the JSON file it writes and,
 * where one call will do, how the running server behaves. The helpers find widgets by their text
 * or by their index in the screen's widget list, so an index used in a test is tied to that
 * editor's layout. Each test boots a fresh game, opens the control screen by its key and works an
 * editor. It then walks back to the control screen and presses Save, which must close it, and only
 * then reads the config files.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.github.valtetor.easymobspawncontrol.gui.screens.DropEditScreen;
import io.github.valtetor.easymobspawncontrol.variants.VariantStorage;
import io.github.valtetor.easymobspawncontrol.gui.screens.EquipmentEditScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The editors behind the control screen, driven as a player does: key, mob, panel button or bottom button, edits,
 * back to the control screen, Save; then the config file of the editor's group and, where cheap, the running server.
 */
class EditorScreensTest {
    /**
     * The key mapping pressed to open the control screen.
     */
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";

    /**
     * A fresh game. The reload command and the reloads of the stores the game loads once at start drop what an
     * earlier test of this JVM left in them.
     */
    private static Game boot() {
        Game game = TestGames.integrated();
        game.command("/easymsc gates reload");
        EquipmentStorage.reload();
        DropStorage.reload();
        VariantStorage.reload();
        return game;
    }

    private static void open(Game game) {
        game.pressKey(KEY);
        // Fails at once if the key did not open the control screen, before any click lands on
        // another screen.
        assertInstanceOf(SpawnControlScreen.class, game.screen());
    }

    /** Opens the control screen, selects the mob and clicks its panel button, turning panel pages until it shows. */
    private static void openPanel(Game game, String mob, String button) {
        open(game);
        // The search box takes the path without namespace, and the mob is clicked by its
        // translation key. So minecraft:witch is searched as witch and clicked as
        // entity.minecraft.witch.
        search(mob.replace("minecraft:", ""));
        game.click("entity." + mob.replace(':', '.'));
        panelButton(game, button);
    }

    /** Clicks the panel button, turning the panel's pages from the first until it shows. */
    private static void panelButton(Game game, String button) {
        // Three scrolls one way bring the panel back to its first page, whatever page an earlier
        // step left. Up to three scrolls the other way then turn forward, stopping once the
        // button's label is listed.
        for (int page = 0; page < 3; page++) ScreenDriver.scroll(555, 150, 1);
        for (int page = 0; page < 3 && !shows(game, button); page++) ScreenDriver.scroll(555, 150, -1);
        game.click(button);
    }

    /** Types into the screen's first text box, its search box. */
    private static void search(String text) {
        List<ScreenDriver.Target> targets = ScreenDriver.targets();
        // The EditBox's position among the targets is the index ScreenDriver.click takes; clicking
        // it focuses the box so the typed text goes there.
        ScreenDriver.click(targets.indexOf(targets.stream().filter(t -> t.element() instanceof EditBox).findFirst().orElseThrow()));
        ScreenDriver.type(text);
    }

    private static boolean shows(Game game, String text) {
        // The label must match in full between quotes, so Drops does not match a button drawn as
        // Drops*.
        return game.widgets().stream().anyMatch(line -> line.contains("\"" + text + "\""));
    }

    /** Replaces the whole text of the widget with this index. */
    private static void retype(Game game, int index, String text) {
        // The old text is read first so that key 259 can be pressed once per character of it,
        // clearing the box before the new text goes in.
        String old = ScreenDriver.targets().get(index).text();
        game.click(String.valueOf(index));
        for (int i = 0; i < old.length(); i++) ScreenDriver.key(259);
        ScreenDriver.type(text);
    }

    /** Clicks what is drawn right after the row with this text, such as the row's checkbox or edit button. */
    private static void clickAfter(Game game, String text) {
        List<String> lines = game.widgets();
        // The row's index in the widget list plus one is clicked as an index string: a row listed
        // at 10 makes it click 11.
        game.click(String.valueOf(lines.indexOf(lines.stream().filter(l -> l.contains("\"" + text + "\"")).findFirst().orElseThrow()) + 1));
    }

    /** The message the open editor shows under its fields, or null. */
    private static String status(Game game) {
        try {
            // getDeclaredField looks only at the open screen's own class, so each editor checked
            // here needs its own status field; any reflection failure becomes an assertion error.
            Field field = game.screen().getClass().getDeclaredField("status");
            field.setAccessible(true);
            Component status = (Component) field.get(game.screen());
            return status == null ? null : status.getString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Back from the editor's screens to the control screen, then Save. */
    private static void backAndSave(Game game) {
        while (!(game.screen() instanceof SpawnControlScreen)) game.click("gui.back");
        // The loop above backs out through however many editor screens are open, so callers need
        // not count them.
        game.click("Save");
        assertNull(game.screen());
    }

    private static JsonElement json(String name) {
        return JsonParser.parseString(TestGames.config(name));
    }

    /** The one object of the JSON array that is not the built-in default remover. */
    private static JsonObject only(JsonElement array) {
        // The remover is told apart by its JSON text, so the entry left is the one the test made;
        // any other count fails with the whole array shown.
        List<JsonElement> entries = array.getAsJsonArray().asList().stream()
                .filter(e -> !e.toString().contains("0_remove_default_biome_spawns")).toList();
        assertEquals(1, entries.size(), array.toString());
        return entries.get(0).getAsJsonObject();
    }

    private static Entity summon(Game game, EntityType<?> type) {
        return SummonCommand.createEntity(game.server().overworld(), type, new Vec3(8.5, 64, 8.5));
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    @Test
    void biomeSpawnMadeInTheManagerIsSavedAndAssignedToThePickedMob() {
        Game game = boot();
        open(game);
        game.click("Biome Spawns");
        game.click("New");
        // Box indices follow the editor's layout: 0 is the name, 2 the biome, and 4, 5 and 6 the
        // weight, min and max count, as the checks below read them back.
        game.type(0, "plains_wolves");
        game.type(2, "minecraft:plains");
        game.type(4, "8");
        game.type(5, "2");
        game.type(6, "4");
        game.click("Save");
        // The new entry is selected before Assign, and the wolf picked next is the mob it is
        // assigned to.
        game.click("plains_wolves");
        game.click("Assign");
        search("wolf");
        game.click("entity.minecraft.wolf");
        game.click("gui.back");
        backAndSave(game);

        JsonObject spawn = only(json("biome_spawns"));
        assertEquals("plains_wolves", spawn.get("name").getAsString());
        assertEquals("[\"minecraft:plains\"]", spawn.get("biomeIds").toString());
        assertEquals(List.of(8, 2, 4), List.of(spawn.get("weight").getAsInt(), spawn.get("minCount").getAsInt(), spawn.get("maxCount").getAsInt()));
        // The assignments file maps the mob to a list of spawn names.
        assertEquals("{\"minecraft:wolf\":[\"plains_wolves\"]}", json("biome_spawn_assignments").toString());
    }

    @Test
    void structureSpawnMadeFromAMobsPanelWithAPickedStructureIsSavedAndAssigned() {
        Game game = boot();
        // The panel label counts the mob's structure spawns: 0 here, 1 after the save below.
        openPanel(game, "minecraft:witch", "Structure spawns (0)");
        game.click("New");
        // Widget 3 opens the list the structure is picked from; back in the editor, widget 2 holds
        // the picked id.
        game.click("3");
        search("outpost");
        clickAfter(game, "Pillager Outpost");
        game.click("gui.back");
        assertTrue(game.widgets().get(2).contains("\"minecraft:pillager_outpost\""), game.widgets().toString());
        // Boxes 6, 7 and 8 are the weight, min and max count.
        game.type(6, "5");
        game.type(7, "1");
        game.type(8, "3");
        game.click("Save");
        game.click("gui.back");
        assertTrue(shows(game, "Structure spawns (1)"), game.widgets().toString());
        backAndSave(game);

        // Made from a mob's panel, the spawn is named after the mob, stored under the monster
        // category, and assigned to the mob under that name.
        JsonObject spawn = only(json("structure_spawns"));
        assertEquals("minecraft:witch", spawn.get("name").getAsString());
        assertEquals("[\"minecraft:pillager_outpost\"]", spawn.get("structureIds").toString());
        assertEquals("monster", spawn.get("category").getAsString().toLowerCase());
        assertEquals(List.of(5, 1, 3), List.of(spawn.get("weight").getAsInt(), spawn.get("minCount").getAsInt(), spawn.get("maxCount").getAsInt()));
        assertEquals("{\"minecraft:witch\":[\"minecraft:witch\"]}", json("structure_spawn_assignments").toString());
    }

    @Test
    void spawnGateMadeFromAMobsPanelIsSavedAssignedAndHoldsTheMobBack() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Spawn gates");
        game.click("New");
        // Box 11 is the new gate's first condition, saved below as a day condition with min 5.
        game.type(11, "5");
        game.click("Save");
        // After Save, the gate list shows a ticked checkbox, the new gate assigned to the zombie.
        assertTrue(game.widgets().stream().anyMatch(l -> l.contains("Checkbox") && l.endsWith("[x]")), game.widgets().toString());
        backAndSave(game);

        // Conditions are stored as an array of groups, each an array; the first condition of the
        // first group holds the typed day.
        JsonObject gate = json("spawn_gates").getAsJsonObject().getAsJsonArray("gates").get(0).getAsJsonObject();
        assertEquals("minecraft:zombie", gate.get("id").getAsString());
        JsonObject day = gate.getAsJsonArray("groups").get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("day", day.get("type").getAsString());
        assertEquals(5.0, day.get("min").getAsDouble());
        assertTrue(TestGames.config("spawn_gate_assignments").contains("minecraft:zombie"), TestGames.config("spawn_gate_assignments"));
        // Day 0 is before the gate's day 5.
        assertTrue(game.command("/easymsc gates why \"minecraft:zombie\"").contains("Gate minecraft:zombie (gate): blocked"));
    }

    @Test
    void spawnVariantMadeFromTheEquipmentScreenIsSavedAndArmsSpawnedMobs() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Equipment");
        // New then Save from the variant button makes a variant named after the mob, and from then
        // on the equipment screen edits that variant instead of the global set.
        game.click("Variant: Global");
        game.click("New");
        game.click("Save");
        game.click("gui.back");
        assertTrue(shows(game, "Variant: minecraft:zombie"), game.widgets().toString());
        clickAfter(game, "mainhand");
        // Box 0 of the slot editor is the item id, typed here instead of picked.
        retype(game, 0, "minecraft:iron_sword");
        game.click("gui.back");
        backAndSave(game);

        JsonObject variant = only(json("spawn_variants").getAsJsonObject().get("variants"));
        assertEquals("minecraft:zombie", variant.get("id").getAsString());
        assertEquals("minecraft:zombie", variant.get("mob").getAsString());
        assertTrue(json("equipment").getAsJsonObject().get("variants").toString().contains("minecraft:iron_sword"), TestGames.config("equipment"));
        // A summoned zombie carries the variant's sword, so the variant's equipment is applied at
        // spawn.
        LivingEntity zombie = (LivingEntity) summon(game, EntityType.ZOMBIE);
        assertEquals("minecraft:iron_sword", itemId(zombie.getItemBySlot(EquipmentSlot.MAINHAND)));
    }

    @Test
    void equipmentPickedForASlotIsSavedAndWornBySpawnedMobs() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Equipment");
        clickAfter(game, "mainhand");
        // Widget 1 opens the item list the sword is picked from; two backs then return to the
        // panel.
        game.click("1");
        search("iron_sword");
        clickAfter(game, "item.minecraft.iron_sword");
        game.click("gui.back");
        game.click("gui.back");
        backAndSave(game);

        JsonObject mainhand = json("equipment").getAsJsonObject().getAsJsonObject("global").getAsJsonObject("minecraft:zombie").getAsJsonObject("mainhand");
        assertEquals("[\"minecraft:iron_sword\"]", mainhand.get("itemIds").toString());
        // The slot is saved with a chance of 1.0, though no chance was typed.
        assertEquals(1.0, mainhand.get("chance").getAsDouble());
        LivingEntity zombie = (LivingEntity) summon(game, EntityType.ZOMBIE);
        assertEquals("minecraft:iron_sword", itemId(zombie.getItemBySlot(EquipmentSlot.MAINHAND)));
    }

    @Test
    void dropAddedWithAPickedItemAndVanillaDropsOffAreSavedAndDropped() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Drops");
        // The new drop's editor has its item picker at widget 1 and the min and max count in boxes
        // 3 and 4.
        game.click("+");
        game.click("1");
        search("diamond");
        game.click("item.minecraft.diamond");
        retype(game, 3, "2");
        retype(game, 4, "4");
        game.click("gui.back");
        // Switching the button off writes the zombie into disabled_vanilla_drops.
        game.click("Vanilla drops: on");
        backAndSave(game);

        JsonObject drop = json("drops").getAsJsonObject().getAsJsonObject("global").getAsJsonArray("minecraft:zombie").get(0).getAsJsonObject();
        assertEquals("minecraft:diamond", drop.get("itemId").getAsString());
        assertEquals(List.of(2, 4), List.of(drop.get("min").getAsInt(), drop.get("max").getAsInt()));
        assertEquals("[\"minecraft:zombie\"]", json("disabled_vanilla_drops").toString());
        ServerLevel overworld = game.server().overworld();
        ((LivingEntity) summon(game, EntityType.ZOMBIE)).kill(overworld);
        // Vanilla drops are off, so every item entity in the overworld is a diamond, and the
        // stacks together hold 2 to 4, the typed range.
        List<ItemStack> drops = new ArrayList<>();
        for (Entity e : overworld.getAllEntities()) {
            if (e instanceof ItemEntity item) drops.add(item.getItem());
        }
        assertEquals(List.of("minecraft:diamond"), drops.stream().map(EditorScreensTest::itemId).distinct().toList());
        int count = drops.stream().mapToInt(ItemStack::getCount).sum();
        assertTrue(count >= 2 && count <= 4, String.valueOf(count));
    }

    @Test
    void dropAndEquipmentEditsSurviveAnItemPickAndATypedIdThatIsNoIdIsNotAdded() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Drops");
        game.click("+");
        // Chance 25 in box 2 is saved as 0.25 and min 2 in box 3 as 2.0; clicking Default moves
        // the age rule to any.
        retype(game, 2, "25");
        retype(game, 3, "2");
        game.click("Default");
        // These edits are made before the item pick and must still be there when the picker
        // returns.
        game.click("1");
        search("diamond");
        game.click("item.minecraft.diamond");
        game.click("gui.back");
        game.click("gui.back");

        panelButton(game, "Equipment");
        clickAfter(game, "mainhand");
        retype(game, 2, "50");
        game.click("1");
        List<String> lines = game.widgets();
        // reduce keeps the last EditBox in the list, the id box of the item list.
        int idBox = lines.indexOf(lines.stream().filter(l -> l.contains("EditBox")).reduce((a, b) -> b).orElseThrow());
        // Bad Id is no item id, so + adds nothing; the bow is then typed over it and added.
        game.type(idBox, "Bad Id");
        game.click("+");
        retype(game, idBox, "minecraft:bow");
        game.click("+");
        game.click("gui.back");
        game.click("gui.back");
        backAndSave(game);

        JsonObject drop = json("drops").getAsJsonObject().getAsJsonObject("global").getAsJsonArray("minecraft:zombie").get(0).getAsJsonObject();
        assertEquals("minecraft:diamond", drop.get("itemId").getAsString());
        assertEquals(List.of(0.25, 2.0, "any"), List.of(drop.get("chance").getAsDouble(), drop.get("min").getAsDouble(), drop.get("age").getAsString()));
        JsonObject mainhand = json("equipment").getAsJsonObject().getAsJsonObject("global").getAsJsonObject("minecraft:zombie").getAsJsonObject("mainhand");
        // Only the bow is saved, and the 50 typed before the pick is saved as 0.5.
        assertEquals("[\"minecraft:bow\"]", mainhand.get("itemIds").toString());
        assertEquals(0.5, mainhand.get("chance").getAsDouble());
    }

    @Test
    void despawnRuleEditedIsSavedAndTextThatIsNoNumberKeepsTheLastValue() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Despawn");
        game.click("Custom despawn");
        // Box 1 is the minimum range and box 2 the idle seconds.
        retype(game, 1, "48");
        // 90x is typed one key at a time: 9 and 90 are numbers, and when x makes the text no
        // number, the rule keeps 90.
        retype(game, 2, "90x");
        // Keep name-tagged mobs is ticked, while keep-visible stays at false.
        game.click("Keep name-tagged mobs");
        backAndSave(game);

        JsonObject rule = json("despawn").getAsJsonObject().getAsJsonObject("minecraft:zombie");
        assertTrue(rule.get("enabled").getAsBoolean());
        assertEquals(List.of(48, 90), List.of(rule.get("minRange").getAsInt(), rule.get("idleSeconds").getAsInt()));
        assertTrue(rule.get("keepTagged").getAsBoolean());
        assertFalse(rule.get("keepVisible").getAsBoolean());
    }

    @Test
    void mobCapSetGloballyAndForOneDimensionIsSavedToBothFiles() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Mob cap");
        game.click("Mob cap enabled");
        retype(game, 3, "12");
        // After the global 12 in box 3, widget 5 leads to the dimension list and the Nether is
        // picked; its box 3 starts from the global 12.
        game.click("5");
        game.click("minecraft:the_nether");
        assertTrue(game.widgets().get(3).contains("\"12\""), game.widgets().toString());
        retype(game, 3, "30");
        game.click("Percent");
        backAndSave(game);

        JsonObject all = json("mob_caps").getAsJsonObject().getAsJsonObject("minecraft:zombie");
        // The global cap keeps 12 as a count; only the Nether's cap was switched to a percent.
        assertEquals(List.of(false, 12.0, true), List.of(all.get("percent").getAsBoolean(), all.get("value").getAsDouble(), all.get("global").getAsBoolean()));
        JsonObject nether = json("dimension_mob_caps").getAsJsonObject().getAsJsonObject("minecraft:the_nether").getAsJsonObject("minecraft:zombie");
        assertEquals(List.of(true, 30.0, true), List.of(nether.get("percent").getAsBoolean(), nether.get("value").getAsDouble(), nether.get("global").getAsBoolean()));
        // Only the dimension that was picked is written, so the overworld has no entry.
        assertFalse(json("dimension_mob_caps").getAsJsonObject().has("minecraft:overworld"));
    }

    @Test
    void biomeBansTickedAndTypedAreSavedAndKnownToTheServer() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Ban in biomes");
        // Ticking the row after Desert bans the mob there; box 27 takes a typed biome id, which +
        // adds to the list.
        clickAfter(game, "Desert");
        game.type(27, "othermod:glade");
        game.click("+");
        backAndSave(game);

        // The file maps each biome to its banned mobs, and only the two chosen biomes appear.
        JsonObject bans = json("biome_bans").getAsJsonObject();
        assertEquals("[\"minecraft:zombie\"]", bans.get("minecraft:desert").toString());
        assertEquals("[\"minecraft:zombie\"]", bans.get("othermod:glade").toString());
        assertEquals(2, bans.size());
        assertTrue(game.command("/easymsc biomeban show \"minecraft:desert\"").contains("Mobs banned in biome minecraft:desert: minecraft:zombie"));
    }

    @Test
    void spawnTypeDisabledIsSavedAndTheServerRefusesThatSpawn() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Disable spawn types");
        // Ticking Command disables that spawn type for the zombie.
        clickAfter(game, "Command");
        backAndSave(game);

        assertEquals("[\"minecraft:zombie\"]", json("disabled_mob_spawn_types").getAsJsonObject().get("COMMAND").toString());
        // A summon is refused as a command spawn for the zombie, while the skeleton, not listed,
        // appears.
        summon(game, EntityType.ZOMBIE);
        summon(game, EntityType.SKELETON);
        assertEquals(0, TestGames.count(game.server().overworld(), "minecraft:zombie"));
        assertEquals(1, TestGames.count(game.server().overworld(), "minecraft:skeleton"));
    }

    @Test
    void biomeAndStructureSpawnEditorsRefuseMissingFieldsAndTakenNamesWithTheirMessage() {
        Game game = boot();
        open(game);
        game.click("Biome Spawns");
        game.click("New");
        Screen editor = game.screen();
        // The remover's name is typed with only the weight. The first Save fails for missing
        // fields, and the second, with both counts filled, for the taken name.
        game.type(0, "0_remove_default_biome_spawns");
        game.type(4, "8");
        game.click("Save");
        assertEquals("Fill in every field with a valid value", status(game));
        game.type(5, "1");
        game.type(6, "1");
        game.click("Save");
        assertEquals("An entry with this name already exists", status(game));
        // A refused Save leaves the same editor open.
        assertSame(editor, game.screen());
        // Cancel discards the unsaved entry before backing out.
        game.click("gui.cancel");
        game.click("gui.back");

        game.click("Structure Spawns");
        game.click("New");
        game.type(0, "outpost");
        game.click("Save");
        assertEquals("Fill in every field with a valid value", status(game));
        game.click("gui.cancel");
        backAndSave(game);
        // The file still holds only the remover, and no structure spawn was written.
        assertEquals("0_remove_default_biome_spawns", json("biome_spawns").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, json("biome_spawns").getAsJsonArray().size());
        assertEquals("[]", json("structure_spawns").toString());
    }

    @Test
    void gateAndVariantEditorsRefuseBadInputWithTheirMessage() {
        Game game = boot();
        open(game);
        game.click("Spawn Gates");
        game.click("New");
        // Clearing box 3 empties the gate's id. The next checks follow in order: a non-number in
        // box 11, then a value in box 12 that leaves a condition incomplete.
        retype(game, 3, "");
        game.click("Save");
        assertEquals("Enter an id", status(game));
        game.type(3, "night");
        game.type(11, "abc");
        game.click("Save");
        assertEquals("Enter a valid number", status(game));
        retype(game, 11, "5");
        game.type(12, "2");
        game.click("Save");
        assertEquals("A condition is incomplete", status(game));
        game.click("gui.cancel");
        game.click("gui.back");

        game.click("Spawn Variants");
        game.click("New");
        // Box 4 of the variant editor is its priority, which must parse as a whole number.
        retype(game, 4, "high");
        game.click("Save");
        assertEquals("Priority must be a whole number", status(game));
        game.click("gui.cancel");
        backAndSave(game);
        // Neither refused gate nor refused variant was written.
        assertEquals("[]", json("spawn_gates").getAsJsonObject().get("gates").toString());
        assertEquals("[]", json("spawn_variants").getAsJsonObject().get("variants").toString());
    }

    @Test
    void dropAndEquipmentEditorsStayOpenOnAChanceThatIsNoNumberAndSaveNothing() {
        Game game = boot();
        openPanel(game, "minecraft:zombie", "Drops");
        game.click("+");
        // half is no number, so back leaves the drop editor open instead of returning.
        retype(game, 2, "half");
        game.click("gui.back");
        assertInstanceOf(DropEditScreen.class, game.screen());
        // Cancel leaves without keeping the drop.
        game.click("gui.cancel");
        game.click("gui.back");

        panelButton(game, "Equipment");
        clickAfter(game, "mainhand");
        game.type(0, "minecraft:bow");
        // all in box 2 holds the equipment editor open the same way, though box 0 has a valid bow.
        retype(game, 2, "all");
        game.click("gui.back");
        assertInstanceOf(EquipmentEditScreen.class, game.screen());
        game.click("gui.cancel");
        backAndSave(game);
        // Neither the zombie's drop nor the bow reached the files.
        assertFalse(TestGames.config("drops").contains("minecraft:zombie"), TestGames.config("drops"));
        assertFalse(TestGames.config("equipment").contains("minecraft:bow"), TestGames.config("equipment"));
    }
}

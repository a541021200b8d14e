/*
 * Walks the spawn-rule editor through its GUI: press the control-screen key, search for the
 * zombie, open its spawn-rules list, then create, edit, rename or delete a rule. Widgets are
 * addressed by label or by drawn index. Screen contents are read back as the text lines of
 * game.widgets(). Saving is two-stage: the editor's Save returns to the list, and only the panel's
 * Save after "gui.back" writes spawn_rules and spawn_rule_assignments, which the tests then parse.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.stream.Stream;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnRuleEditScreen;
import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** The spawn rule editor as a player reaches it: key, zombie's panel, its spawn-rules list, "New" or "Edit". */
class SpawnRuleEditorTest {
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";
    // Indices of the editor's widgets, as drawn.
    private static final int NAME = 0, BIOMES = 1, MIN_LIGHT = 3, MAX_LIGHT = 4, MIN_HEIGHT = 10, MAX_HEIGHT = 11;

    /** A fresh game; the reload command drops what an earlier test of this JVM left in the stores. */
    private static Game boot() {
        // The reload on boot empties the mod's stores, so rules saved by an earlier test do not
        // show up in the lists.
        Game game = TestGames.integrated();
        game.command("/easymsc gates reload");
        return game;
    }

    /** Opens the control screen, selects the zombie and opens its spawn-rules list from the button showing {@code button}. */
    private static void openZombieRules(Game game, String button) {
        game.pressKey(KEY);
        // Clicking widget 0 focuses the search field before "zombie" is typed into it.
        ScreenDriver.click(0);
        ScreenDriver.type("zombie");
        game.click("entity.minecraft.zombie");
        // The button label carries the count of rules assigned to the zombie, such as "Spawn rules
        // (0)". Callers pass the count they expect.
        game.click(button);
    }

    private static void retype(Game game, int index, String old, String text) {
        game.click(String.valueOf(index));
        // One key press per character of the old text clears the field before the new text is
        // typed, so the caller must pass the field's exact current content.
        for (int i = 0; i < old.length(); i++) ScreenDriver.key(259);
        ScreenDriver.type(text);
    }

    /** Whether the rules list shows this rule's row with its checkbox ticked. */
    private static boolean listedChecked(Game game, String rule) {
        List<String> lines = game.widgets();
        // When no row matches, indexOf(null) returns -1, which the check below turns into false.
        int row = lines.indexOf(lines.stream().filter(l -> l.contains("RuleEntry \"" + rule + "\"")).findFirst().orElse(null));
        // The checkbox widget is drawn on the line right after its rule row and ends with "[x]"
        // when ticked.
        return row >= 0 && lines.get(row + 1).contains("Checkbox") && lines.get(row + 1).endsWith("[x]");
    }

    private static JsonArray rules() {
        return JsonParser.parseString(TestGames.config("spawn_rules")).getAsJsonArray();
    }

    private static String assignments() {
        return JsonParser.parseString(TestGames.config("spawn_rule_assignments")).toString();
    }

    @Test
    void newRuleSavesIntoThePreviewAppliesAssignedAndGovernsSpawning() {
        Game game = boot();
        openZombieRules(game, "Spawn rules (0)");
        game.click("New");
        game.type(NAME, "bright_only");
        game.type(BIOMES, "minecraft:plains");
        game.type(MIN_LIGHT, "12");
        game.type(MAX_LIGHT, "15");
        game.type(MIN_HEIGHT, "60");
        game.type(MAX_HEIGHT, "70");
        game.click("Save");
        // Right after the editor's Save, the new rule shows ticked in the zombie's list, meaning
        // it is assigned to the zombie before anything is written.
        assertTrue(listedChecked(game, "bright_only"), game.widgets().toString());
        game.click("gui.back");
        // The panel's Save is what writes the JSON files read by rules() and assignments().
        game.click("Save");

        assertEquals(1, rules().size());
        JsonObject rule = rules().get(0).getAsJsonObject();
        assertEquals("bright_only", rule.get("name").getAsString());
        // The editor's fields map to minLight, maxLight, heightFrom and heightTo in that order.
        assertEquals(List.of(12, 15, 60, 70), Stream.of("minLight", "maxLight", "heightFrom", "heightTo").map(k -> rule.get(k).getAsInt()).toList());
        assertEquals("[\"minecraft:plains\"]", rule.get("biomeIds").toString());
        assertEquals("{\"minecraft:zombie\":[\"bright_only\"]}", assignments());

        // At midnight the surface light is 4, outside the rule's 12-15: no zombie, while other monsters spawn.
        ServerLevel overworld = game.server().overworld();
        overworld.setDayTime(18000);
        game.tick(400);
        // At midnight the light is outside the rule's 12 to 15 range, so zombies are refused.
        assertEquals(0, TestGames.count(overworld, "minecraft:zombie"));
        // A skeleton or creeper count above zero shows that monsters were still spawning during
        // the 400 ticks.
        assertTrue(TestGames.count(overworld, "minecraft:skeleton") + TestGames.count(overworld, "minecraft:creeper") > 0);
    }

    @Test
    void minimumLightAboveMaximumOrAnEmptyNameIsRefusedAndNothingSaved() {
        Game game = boot();
        openZombieRules(game, "Spawn rules (0)");
        game.click("New");
        Screen editor = assertInstanceOf(SpawnRuleEditScreen.class, game.screen());
        game.type(NAME, "bad");
        game.type(MIN_LIGHT, "9");
        game.type(MAX_LIGHT, "3");
        game.click("Save");
        // The same editor instance still showing means Save was refused and the screen did not
        // close.
        assertSame(editor, game.screen());

        retype(game, MAX_LIGHT, "3", "15");
        // With the light range now valid, the empty name alone must still block saving.
        retype(game, NAME, "bad", "");
        game.click("Save");
        assertSame(editor, game.screen());

        game.click("gui.back");
        assertTrue(game.widgets().stream().noneMatch(l -> l.contains("RuleEntry")), game.widgets().toString());
        game.click("gui.back");
        game.click("Save");
        // Nothing from the two refused attempts reaches the files: no rules and an empty
        // assignment object.
        assertEquals(0, rules().size());
        assertEquals("{}", assignments());
    }

    @Test
    void ruleComesBackUnderItsNameAfterReloadRenameMovesItDeleteRemovesIt() {
        Game game = boot();
        openZombieRules(game, "Spawn rules (0)");
        game.click("New");
        game.type(NAME, "first");
        game.type(MIN_LIGHT, "12");
        game.click("Save");
        game.click("gui.back");
        game.click("Save");
        // The reload reads the files back, so the rule listed afterwards comes from disk, not from
        // memory.
        game.command("/easymsc gates reload");

        openZombieRules(game, "Spawn rules (1)");
        assertTrue(listedChecked(game, "first"), game.widgets().toString());
        // Renamed from the list of all rules, where no mob's selection carries the assignment along.
        game.click("gui.back");
        game.click("Spawn Rules");
        game.click("first");
        game.click("Edit");
        // The stored minimum light of 12 is shown in the MIN_LIGHT field once the rule is opened
        // for editing.
        assertTrue(game.widgets().get(MIN_LIGHT).contains("\"12\""), game.widgets().toString());
        retype(game, NAME, "first", "second");
        game.click("Save");
        game.click("gui.back");
        game.click("Save");
        assertEquals(List.of("second"), rules().asList().stream().map(r -> r.getAsJsonObject().get("name").getAsString()).toList());
        // The zombie's assignment follows the new name, even though the rename was made from the
        // all-rules list.
        assertEquals("{\"minecraft:zombie\":[\"second\"]}", assignments());
        game.command("/easymsc gates reload");

        openZombieRules(game, "Spawn rules (1)");
        assertTrue(listedChecked(game, "second"), game.widgets().toString());
        game.click("second");
        game.click("Edit");
        // Delete removes the rule. The panel's Save then clears both the rule and its assignment
        // from the files.
        game.click("Delete");
        game.click("gui.back");
        game.click("Save");
        assertEquals(0, rules().size());
        assertEquals("{}", assignments());
    }

    @Test
    void togglesSurviveAVisitToTheBiomeSelectionAndAreSaved() {
        Game game = boot();
        openZombieRules(game, "Spawn rules (0)");
        game.click("New");
        game.type(NAME, "toggled");
        // One click moves each toggle on by one state: weather any to clear, sky access any to
        // require, strict off to on.
        game.click("Weather: any");
        game.click("Sky access: any");
        game.click("Strict: off");
        // Widget 2, drawn between the biome field and minimum light, opens the biome selection.
        // "gui.back" returns to the editor.
        game.click("2");
        game.click("gui.back");
        // After the visit, the editor still shows "Strict: on", so the toggled values were not
        // reset.
        assertTrue(game.widgets().toString().contains("\"Strict: on\""), game.widgets().toString());
        game.click("Save");
        game.click("gui.back");
        game.click("Save");
        JsonObject rule = rules().get(0).getAsJsonObject();
        assertEquals("clear", rule.get("weather").getAsString());
        assertEquals("require", rule.get("skyAccess").getAsString());
        assertTrue(rule.get("strict").getAsBoolean());
    }

    @Test
    void anEditKeepsWhatTheEditorDoesNotShow() throws Exception {
        Game game = boot();
        // The file holds priority and sky-light fields that the editor has no widgets for.
        java.nio.file.Files.writeString(Storage.SPAWN_RULES_FILE,
                "[{\"name\":\"kept\",\"priority\":7,\"minSkyLight\":10,\"maxSkyLight\":15,\"biomeIds\":[]}]");
        game.command("/easymsc gates reload");
        game.pressKey(KEY);
        game.click("Spawn Rules");
        game.click("kept");
        game.click("Edit");
        game.type(MIN_LIGHT, "3");
        game.click("Save");
        game.click("gui.back");
        game.click("Save");
        JsonObject rule = rules().get(0).getAsJsonObject();
        assertEquals(3, rule.get("minLight").getAsInt());
        // After only the minimum light is changed, priority and sky-light limits must come back
        // unchanged, so the save merges into the stored rule instead of rewriting it from the form
        // alone.
        assertEquals(7, rule.get("priority").getAsInt());
        assertEquals(10, rule.get("minSkyLight").getAsInt());
        assertEquals(15, rule.get("maxSkyLight").getAsInt());
    }
}

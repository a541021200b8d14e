/*
 * Drives the control screen through key presses, clicks, typing and scrolling. It then checks the
 * outcome in the row list, the widget texts, the config files, the Storage maps and the server's
 * entities. Most tests start from boot(); those that need exact files wipe the config, write the
 * files and reload on their own. Edits on the screen reach the stores only on Save. Cancel, escape
 * and an unapplied cleanup leave the stores as they were, while Remove from world acts on the
 * server at once.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import io.github.valtetor.easymobspawncontrol.gui.MobListWidget;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The control screen as a player drives it: opened by key or /easymsc, read back from the config files and the world. */
class ControlScreenTest {
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";
    /**
     * Every row the list shows with an empty search, in the default A-Z order; the sorting test
     * expects this order back after a full cycle of sortings.
     */
    private static final List<String> LIVING = List.of("bat", "blaze", "chicken", "cod", "cow", "creeper", "ender_dragon",
            "enderman", "evoker", "ghast", "pig", "pillager", "ravager", "sheep", "skeleton", "spider", "squid", "villager",
            "vindicator", "witch", "wolf", "zombie", "zombified_piglin");

    /** A fresh game; the reload command drops what an earlier test of this JVM left in the stores. */
    private static Game boot() {
        Game game = TestGames.integrated();
        game.command("/easymsc gates reload");
        return game;
    }

    private static SpawnControlScreen open(Game game) {
        game.pressKey(KEY);
        // Returns the screen so a test can later check that back buttons return to this same
        // instance.
        return assertInstanceOf(SpawnControlScreen.class, game.screen());
    }

    /** The ids of every row of the mob list, scrolled out of sight or not. */
    private static List<String> rows() {
        MobListWidget list = (MobListWidget) ScreenDriver.targets().stream().map(ScreenDriver.Target::element)
                .filter(MobListWidget.class::isInstance).findFirst().orElseThrow();
        // Ids are compared without the minecraft: prefix, as written in LIVING.
        return list.children().stream().map(row -> row.entry.id().replace("minecraft:", "")).toList();
    }

    private static void search(String text) {
        // Target 0 is the search box. Twenty presses of key 259 come before the new text, covering
        // the longest earlier search used here, "creature".
        ScreenDriver.click(0);
        for (int i = 0; i < 20; i++) ScreenDriver.key(259);
        ScreenDriver.type(text);
    }

    private static void select(Game game, String mob) {
        search(mob);
        // Rows are clicked by their translation key, so the search must leave the mob's row on
        // screen.
        game.click("entity.minecraft." + mob);
    }

    /** Replaces the text of the first box showing {@code old}. */
    private static void retype(String old, String text) {
        List<ScreenDriver.Target> targets = ScreenDriver.targets();
        ScreenDriver.click(targets.indexOf(targets.stream()
                .filter(t -> t.element() instanceof EditBox && t.text().equals(old)).findFirst().orElseThrow()));
        // One key press per character of the old text, so the typed text replaces it entirely.
        for (int i = 0; i < old.length(); i++) ScreenDriver.key(259);
        ScreenDriver.type(text);
    }

    /** Clicks what is drawn right after the row with this text, such as the row's checkbox. */
    private static void clickAfter(Game game, String text) {
        List<String> lines = game.widgets();
        // Clicks by position: the index of the line holding the quoted text, plus one, passed as a
        // string.
        game.click(String.valueOf(lines.indexOf(lines.stream().filter(l -> l.contains("\"" + text + "\"")).findFirst().orElseThrow()) + 1));
    }

    private static void nextPanelPage() {
        // A scroll of -1 at this point over the panel turns it one page forward.
        ScreenDriver.scroll(555, 150, -1);
    }

    private static boolean shows(Game game, String text) {
        // The text must match a whole quoted label, so "Ban" does not match "Banned" or "Ban in
        // dimensions".
        return game.widgets().stream().anyMatch(line -> line.contains("\"" + text + "\""));
    }

    private static void summon(Game game, EntityType<?> type, double x) {
        // Only x varies, so x values of 3 and 5 put mobs near each other and 300 puts one far off.
        SummonCommand.createEntity(game.server().overworld(), type, new Vec3(x, 64, 0.5));
    }

    private static JsonObject json(String name) {
        return JsonParser.parseString(TestGames.config(name)).getAsJsonObject();
    }

    @Test
    void keyOpensTheScreenButNotOverAnother() {
        Game game = boot();
        // The default key is K: its GLFW key code opens the screen.
        game.client().keyboardHandler.keyPress(GLFW.GLFW_KEY_K);
        game.tick(1);
        assertInstanceOf(SpawnControlScreen.class, game.screen());
        game.click("Misc Settings");
        Screen misc = game.screen();
        // The key does nothing while another screen is open, and the misc screen stays.
        game.pressKey(KEY);
        assertSame(misc, game.screen());
    }

    @Test
    void commandOpensTheScreenAndAPendingKeyPressLeavesItOpen() {
        Game game = boot();
        // Pressed with no screen open, handled on the next tick, when /easymsc's screen is open.
        game.client().keyboardHandler.pressMapping(KEY);
        game.command("/easymsc");
        Screen opened = assertInstanceOf(SpawnControlScreen.class, game.screen());
        game.tick(1);
        assertSame(opened, game.screen());
    }

    @Test
    void listShowsTheLivingMobsAndFiltersBySearch() {
        Game game = boot();
        open(game);
        assertEquals(LIVING, rows());
        search("zom");
        assertEquals(List.of("zombie", "zombified_piglin"), rows());
        search("creature");
        // "creature" matches the category rather than a name, giving the five creature-category
        // mobs of LIVING.
        assertEquals(List.of("chicken", "cow", "pig", "sheep", "wolf"), rows());
        search("qqq");
        // No match gives an empty list, and an empty search brings the full list back.
        assertEquals(List.of(), rows());
        search("");
        assertEquals(LIVING, rows());
    }

    @Test
    void viewsListBannedEditedRecentAndCountedMobs() {
        Game game = boot();
        game.command("/easymsc ban add \"minecraft:zombie\"");
        game.command("/easymsc spawnrate \"minecraft:pig\" 50");
        summon(game, EntityType.COW, 3);
        summon(game, EntityType.COW, 5);
        summon(game, EntityType.SHEEP, 300);
        SpawnControlScreen screen = open(game);
        // The wolf is only selected, never changed, yet it appears in the recent view below.
        select(game, "wolf");
        search("");

        // Each label names the view being shown and a click moves to the next view, so these rows
        // belong to the banned view.
        game.click("View: all");
        assertEquals(List.of("zombie"), rows());
        game.click("View: banned");
        // Edited view: the pig through its spawn rate and the zombie through its ban.
        assertEquals(List.of("pig", "zombie"), rows());
        game.click("View: edited");
        // Recent view: the wolf must be there from being selected; the other mobs may or may not
        // be.
        assertTrue(rows().contains("wolf") && List.of("cow", "pig", "wolf", "zombie").containsAll(rows()), rows().toString());
        game.click("View: recent");
        // In-world view: the summoned mobs with their counts, two cows here, and the sort button
        // turns inactive.
        assertEquals(List.of("cow", "sheep"), rows());
        assertEquals(2, screen.getMobListManager().getCountsForView().get("minecraft:cow"));
        assertTrue(game.widgets().stream().anyMatch(l -> l.contains("\"Sort: A-Z\"") && l.contains("inactive")));
        game.click("View: in world");
        // Around-me view: the sheep at x 300 is left out.
        assertEquals(List.of("cow"), rows());
        game.click("View: around me");
        // After the last view the cycle wraps back to the first.
        assertTrue(shows(game, "View: all"));
    }

    @Test
    void sortingsOrderBySpawnRateBothWays() {
        Game game = boot();
        game.command("/easymsc spawnrate \"minecraft:pig\" 50");
        // Pig at 50% and zombie at 0%, with every other mob at the default 100%.
        game.command("/easymsc spawnrate \"minecraft:zombie\" 0");
        open(game);
        game.click("Sort: A-Z");
        // Clicking A-Z moves on to spawn rate, low first: the zombie at 0%, then the pig at 50%,
        // lead the list.
        assertEquals(List.of("zombie", "pig"), rows().subList(0, 2));
        game.click("Sort: spawn rate, low first");
        // High first puts them last, after all the mobs at 100%.
        assertEquals(List.of("pig", "zombie"), rows().subList(LIVING.size() - 2, LIVING.size()));
        game.click("Sort: spawn rate, high first");
        // A third click returns to A-Z.
        assertEquals(LIVING, rows());
    }

    @Test
    void selectingAMobFillsThePanelWithItsSettings() {
        Game game = boot();
        game.command("/easymsc spawnrate \"minecraft:pig\" 50");
        game.command("/easymsc ban add \"minecraft:zombie\"");
        open(game);
        // With no mob selected the panel has no Ban button.
        assertFalse(shows(game, "Ban"));
        select(game, "pig");
        // For the pig, both "50%" and a bare "50" must be drawn.
        assertTrue(shows(game, "50%") && shows(game, "50") && shows(game, "Ban"));
        game.click("Copy the mob id");
        assertEquals("minecraft:pig", game.client().keyboardHandler.getClipboard());
        select(game, "zombie");
        // The zombie keeps the default 100% and its button reads Banned.
        assertTrue(shows(game, "100%") && shows(game, "Banned"));
    }

    @Test
    void everyPanelButtonAndBottomButtonOpensItsScreenAndReturns() {
        Game game = boot();
        SpawnControlScreen control = open(game);
        select(game, "zombie");
        // Three panel pages, turned with nextPanelPage after each; every button must open some
        // other screen, and gui.back must return to the same control screen.
        List<List<String>> pages = List.of(
                List.of("Ban in dimensions", "Ban in biomes", "Disable spawn types", "Biome spawns (0)", "Spawn rules (0)", "Spawn gates"),
                List.of("Structure spawns (0)", "Attributes", "Equipment", "Drops", "Despawn", "Mob cap"),
                List.of("Biome Spawns", "Spawn Rules", "Structure Spawns", "Spawn Gates", "Spawn Variants", "Misc Settings"));
        for (List<String> page : pages) {
            for (String button : page) {
                game.click(button);
                assertNotSame(control, game.screen(), button);
                game.click("gui.back");
                assertSame(control, game.screen(), button);
            }
            nextPanelPage();
        }
        // With no unknown ids stored, the cleanup screen offers no Clear All.
        game.click("Cleanup");
        assertFalse(shows(game, "Clear All"));
        game.click("gui.ok");
        assertSame(control, game.screen());
    }

    @Test
    void cancelAndEscapeDiscardEdits() {
        Game game = boot();
        open(game);
        select(game, "zombie");
        game.click("Ban");
        assertTrue(shows(game, "Banned"));
        game.click("gui.cancel");
        // Cancel closes the whole screen, not just the panel.
        assertNull(game.screen());

        open(game);
        select(game, "zombie");
        game.click("Ban");
        // This key press also closes the screen without saving.
        ScreenDriver.key(256);
        assertNull(game.screen());

        // Neither close stored the ban, and a new screen shows the zombie with Ban again.
        assertTrue(game.command("/easymsc ban show").stream().noneMatch(l -> l.contains("zombie")));
        open(game);
        select(game, "zombie");
        assertTrue(shows(game, "Ban"));
    }

    @Test
    void removalsAndCleanupThatAreNotAppliedLeaveTheStoresAlone() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        Files.writeString(Storage.BIOME_SPAWNS_FILE, "[{\"name\": \"plains_wolves\", \"biomeIds\": [\"minecraft:plains\"],"
                + " \"category\": \"creature\", \"weight\": 8, \"minCount\": 2, \"maxCount\": 4}]");
        Files.writeString(Storage.BIOME_SPAWN_ASSIGNMENTS_FILE, "{\"minecraft:wolf\": [\"plains_wolves\"]}");
        // othermod:ghost is an unknown id, so the cleanup's Clear All targets it.
        Files.writeString(Storage.DIMENSION_BANS_FILE, "{\"minecraft:the_nether\": [\"othermod:ghost\", \"minecraft:cow\"]}");
        Game game = Game.integrated();
        game.command("/easymsc gates reload");
        open(game);
        game.click("Biome Spawns");
        game.click("plains_wolves");
        game.click("Delete");
        game.click("gui.back");
        game.click("Cleanup");
        game.click("Clear All");
        game.click("gui.ok");
        // The deleted biome spawn and the cleared unknown ids lived only on the screen, and cancel
        // drops both.
        game.click("gui.cancel");

        assertEquals(Set.of("plains_wolves"), Storage.biomeSpawnAssignments.get("minecraft:wolf"));
        assertEquals(Set.of("othermod:ghost", "minecraft:cow"), Storage.dimensionBannedMobs.get("minecraft:the_nether"));
    }

    @Test
    void applySavesEveryEditedGroup() {
        Game game = boot();
        open(game);
        select(game, "zombie");
        game.click("Ban");
        select(game, "cow");
        game.click("Ban in dimensions");
        clickAfter(game, "Nether");
        game.click("gui.back");
        assertTrue(shows(game, "Dimension bans"));
        select(game, "pig");
        // Typing 250 where the spawn rate showed 100 stores a rate of 2.5.
        retype("100", "250");
        nextPanelPage();
        nextPanelPage();
        game.click("0%");
        // The three boxes start at -1, and each retype takes the first one still showing -1, so
        // they get weight 10, min 1 and max 3 in that order.
        retype("-1", "10");
        retype("-1", "1");
        retype("-1", "3");
        game.click("Save");

        // Save writes the edits and closes the screen.
        assertNull(game.screen());
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
        assertEquals(2.5, json("spawn_rates").get("minecraft:pig").getAsDouble());
        assertEquals(0.5, json("discard_chances").get("minecraft:pig").getAsDouble());
        JsonObject pigData = json("spawn_data").getAsJsonObject("minecraft:pig");
        assertEquals(List.of(10, 1, 3), List.of(pigData.get("weight").getAsInt(), pigData.get("min").getAsInt(), pigData.get("max").getAsInt()));
        assertTrue(json("dimension_bans").getAsJsonArray("minecraft:the_nether").toString().contains("minecraft:cow"));
    }

    @Test
    void applyOfABanRemovesLoadedMobsAndStopsTheirSpawns() {
        Game game = boot();
        ServerLevel overworld = game.server().overworld();
        summon(game, EntityType.ZOMBIE, 5);
        open(game);
        select(game, "zombie");
        game.click("Ban");
        // Until Save the ban lives only on the screen, so the zombie stays loaded.
        assertEquals(1, TestGames.count(overworld, "minecraft:zombie"));
        game.click("Save");
        assertEquals(0, TestGames.count(overworld, "minecraft:zombie"));

        // Night plus 400 ticks: other monsters spawn, but no zombie does.
        overworld.setDayTime(18000);
        game.tick(400);
        assertEquals(0, TestGames.count(overworld, "minecraft:zombie"));
        assertTrue(TestGames.count(overworld, "minecraft:skeleton") + TestGames.count(overworld, "minecraft:creeper") > 0);
    }

    @Test
    void removeFromWorldDiscardsOnlyThatMobsEntities() {
        Game game = boot();
        ServerLevel overworld = game.server().overworld();
        summon(game, EntityType.COW, 3);
        summon(game, EntityType.COW, 300);
        summon(game, EntityType.PIG, 5);
        open(game);
        select(game, "cow");
        nextPanelPage();
        nextPanelPage();
        game.click("Remove from world");
        // Both cows go, the far one at x 300 too, while the pig stays.
        assertEquals(0, TestGames.count(overworld, "minecraft:cow"));
        assertEquals(1, TestGames.count(overworld, "minecraft:pig"));
        // The button then shows a check mark and is inactive.
        assertTrue(game.widgets().stream().anyMatch(l -> l.contains("\"✓ Remove from world\"") && l.contains("inactive")));
    }

    @Test
    void onARemoteServerRemoveFromWorldAndApplyReachTheServer() {
        Game game = TestGames.remote();
        game.command("/easymsc gates reload");
        ServerLevel overworld = game.server().overworld();
        summon(game, EntityType.COW, 3);
        summon(game, EntityType.PIG, 5);
        game.pressKey(KEY);
        // Unlike open(), this test ticks 20 times before expecting the screen.
        game.tick(20);
        assertInstanceOf(SpawnControlScreen.class, game.screen());
        select(game, "zombie");
        game.click("Ban");
        select(game, "cow");
        nextPanelPage();
        nextPanelPage();
        game.click("Remove from world");
        // Remove from world acts on the server at once, before Save.
        assertEquals(0, TestGames.count(overworld, "minecraft:cow"));
        assertEquals(1, TestGames.count(overworld, "minecraft:pig"));
        game.click("Save");
        // Ticks after Save before bans.json is read.
        game.tick(20);
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
    }

    @Test
    void cleanupListsAndRemovesEntriesForUnknownMobIds() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        // Each file holds one unknown id beside a known one.
        Files.writeString(Storage.BANS_FILE, "[\"othermod:ghost\", \"minecraft:zombie\"]");
        Files.writeString(Storage.SPAWN_RATES_FILE, "{\"othermod:ghost\": 0.5, \"minecraft:pig\": 0.5}");
        Game game = Game.integrated();
        game.command("/easymsc gates reload");
        SpawnControlScreen control = open(game);
        game.click("Cleanup");
        game.click("Clear All");
        game.click("gui.ok");
        assertSame(control, game.screen());
        game.click("Save");

        // Only the unknown ids are gone after the cleanup and Save.
        assertEquals("[\"minecraft:zombie\"]", TestGames.config("bans").replaceAll("\\s", ""));
        assertEquals(0.5, json("spawn_rates").get("minecraft:pig").getAsDouble());
        assertFalse(json("spawn_rates").has("othermod:ghost"));
    }
}

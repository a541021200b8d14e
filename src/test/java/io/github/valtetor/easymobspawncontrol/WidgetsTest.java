/*
 * Drives the mod's own widgets through the screens that use them: number fields, sliders, a
 * scrolling button row and image buttons. Clicks and typing go through the Game helpers and
 * ScreenDriver. Results are read from game.widgets(), where each line holds a widget's index,
 * type, quoted text, position and size, and any state such as "focused" or "inactive". Each test
 * ends, where it can, by saving and reading the written config file.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.github.valtetor.easymobspawncontrol.gui.screens.AttributeValueEditScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.MobCapScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.Test;

/** The mod's own widgets, driven through the screens that use them. */
class WidgetsTest {
    private static final String ZOMBIE = "entity.minecraft.zombie";

    /** Boots, opens the control screen with its key and selects the zombie from the list. */
    private static Game openZombie(int guiScale) {
        // The scale is set before the screen opens so its layout is built at that scale. Typing
        // "zombie" into widget 0 filters the mob list down to the zombie entry.
        Game game = TestGames.integrated();
        game.client().getWindow().setGuiScale(guiScale);
        game.pressKey("key.easy_mob_spawn_control.openspawncrontrolscreen");
        game.type(0, "zombie");
        game.click(ZOMBIE);
        return game;
    }

    /** The index of the first widget whose line contains the text. */
    private static int find(Game game, String text) {
        List<String> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).contains(text)) return i;
        }
        throw new AssertionError(text + " not in " + widgets);
    }

    private static MouseButtonEvent at(double x, double y) {
        // A press of mouse button 0 at the given scaled GUI position, for calling the screen's
        // mouse handlers directly.
        return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
    }

    @Test
    void numberFieldRefusesLettersAndTakesDigits() {
        Game game = openZombie(2);
        // One notch down brings the Attributes button into view.
        ScreenDriver.scroll(540, 100, -1);
        game.click("Attributes");
        // Passes a widget's index as text to click the widget just after the max_health entry,
        // which opens its value editor.
        game.click(String.valueOf(find(game, "\"minecraft:max_health\"") + 1));
        assertTrue(game.screen() instanceof AttributeValueEditScreen);
        int field = find(game, "focused");

        // The field starts at 20.0. The letter is refused and the value stays unchanged.
        ScreenDriver.type("a");
        assertTrue(game.widgets().get(field).contains("\"20.0\""), game.widgets().get(field));
        // From "x5" only the digit is taken and appended, giving 20.05.
        ScreenDriver.type("x5");
        assertTrue(game.widgets().get(field).contains("\"20.05\""), game.widgets().get(field));

        // Backs out of the editor and the attribute list before saving, then checks that 20.05
        // reached attributes.json.
        game.click("gui.back");
        game.click("gui.back");
        game.click("Save");
        assertTrue(TestGames.config("attributes").contains("20.05"), TestGames.config("attributes"));
    }

    @Test
    void miscSliderDragSnapsToStepAndIsApplied() {
        Game game = TestGames.integrated();
        game.pressKey("key.easy_mob_spawn_control.openspawncrontrolscreen");
        game.click("Misc Settings");
        Screen misc = game.screen();
        // The ticks slider (1..400, step 1) spans x 220..360; x 290.1 is 200.8 ticks, the step 201.
        misc.mouseClicked(at(230, 68), false);
        // Press, drag, release: the value is committed on release. Both the slider (widget 1) and
        // its paired widget (widget 2) should then show 201.
        misc.mouseDragged(at(290.1, 68), 60.1, 0);
        misc.mouseReleased(at(290.1, 68));

        assertTrue(game.widgets().get(1).startsWith("1: ExtendedSlider \"201\""), game.widgets().get(1));
        assertTrue(game.widgets().get(2).contains("\"201\""), game.widgets().get(2));
        game.click("gui.back");
        game.click("Save");
        assertTrue(TestGames.config("misc").contains("\"creatureNaturalSpawnCheckTicks\": 201"), TestGames.config("misc"));
    }

    @Test
    void sparseSlidersDraggedToTheirMinimumSelectTheDefaultRange() {
        Game game = TestGames.integrated();
        game.pressKey("key.easy_mob_spawn_control.openspawncrontrolscreen");
        game.click("Misc Settings");
        Screen misc = game.screen();
        // The sparse monsters and creatures sliders (-1..512) span x 220..360 at y 146 and 190.
        for (int row = 0; row < 2; row++) {
            int y = 156 + 44 * row;
            // Widgets 10 and 14 are the boxes paired with the two sliders. "20" is typed first so
            // that clearing them is visible.
            game.type(10 + 4 * row, "20");
            misc.mouseClicked(at(230, y), false);
            // Dragging to x 200, left of the slider's 220 start, clamps each slider at its minimum
            // of -1.
            misc.mouseDragged(at(200, y), -30, 0);
            misc.mouseReleased(at(200, y));
        }

        // At -1 the slider shows "-1" and its box becomes empty rather than showing the number.
        assertTrue(game.widgets().get(9).contains("\"-1\"") && game.widgets().get(10).contains("EditBox \"\""), game.widgets().toString());
        game.click("gui.back");
        game.click("Save");
        assertTrue(TestGames.config("misc").contains("\"sparseMobRangeMonsters\": -1"), TestGames.config("misc"));
        assertTrue(TestGames.config("misc").contains("\"sparseMobRangeCreatures\": -1"), TestGames.config("misc"));
    }

    @Test
    void mobCapDimensionRowScrollsAndStopsAtItsEnds() {
        // At GUI scale 3 the row (70 + 3 x 120 wide buttons, 4 apart) is 39 wider than its 407.
        Game game = openZombie(3);
        // Scrolls down one notch at a time, at most 10, until the "Mob cap" button is visible.
        for (int i = 0; i < 10 && !game.widgets().toString().contains("\"Mob cap\""); i++) {
            ScreenDriver.scroll(340, 100, -1);
        }
        game.click("Mob cap");
        assertTrue(game.screen() instanceof MobCapScreen);
        String end = "Button \"minecraft:the_end\" @";

        // Up at the start stays, one notch down moves 20, five more stop at the end (39).
        ScreenDriver.scroll(200, 200, 1);
        // Scrolling up at the start leaves the end button at x 332. One notch down moves it to
        // 312, and five more stop at 293, which is 332 - 39.
        assertTrue(game.widgets().toString().contains(end + "332,"));
        ScreenDriver.scroll(200, 200, -1);
        assertTrue(game.widgets().toString().contains(end + "312,"));
        ScreenDriver.scroll(200, 200, -5);
        assertTrue(game.widgets().toString().contains(end + "293,"));

        // The scrolled button takes the click where it is drawn.
        ScreenDriver.clickAt(300, 200);
        assertTrue(game.widgets().get(find(game, end)).endsWith("inactive"), game.widgets().toString());
    }

    @Test
    void spawnRateSliderReportsToPanelAndApplies() {
        Game game = openZombie(2);
        SpawnControlScreen screen = (SpawnControlScreen) game.screen();
        // The handle's centre travels 484..559 on the 83-wide slider at 480, so x 521.5 is 50 %.
        assertTrue(game.widgets().toString().contains("PanelSlider \"100%\" @480,77 83x20"));
        // 521.5 - 484 = 37.5, half of the handle's 75-pixel travel, so the click sets 50 %.
        ScreenDriver.clickAt(521.5, 87);

        int slider = find(game, "PanelSlider");
        assertTrue(game.widgets().get(slider).contains("\"50%\""), game.widgets().get(slider));
        // The slider, its following EditBox and the screen's preview data must all agree on 0.5
        // before Save writes it to spawn_rates.json.
        assertTrue(game.widgets().get(slider + 1).contains("EditBox \"50\""), game.widgets().get(slider + 1));
        assertEquals(0.5, screen.getPreviewData().getSpawnRate("minecraft:zombie"), 1e-9);
        game.click("Save");
        assertTrue(TestGames.config("spawn_rates").contains("\"minecraft:zombie\": 0.5"), TestGames.config("spawn_rates"));
    }

    @Test
    void imageButtonFiresOnClickAndNotWhileInactive() {
        Game game = openZombie(2);
        String prev = "ImageButton \"\" @480,302";
        // On the first page the previous-page button is inactive. Clicking it must leave the "Ban"
        // page in place.
        assertTrue(game.widgets().get(find(game, prev)).endsWith("inactive"));
        game.click(String.valueOf(find(game, prev)));
        assertTrue(game.widgets().toString().contains("\"Ban\""));

        // The button at x 610 moves forward to the page with "Drops", and the previous button then
        // leads back to "Ban".
        game.click(String.valueOf(find(game, "ImageButton \"\" @610,302")));
        assertTrue(game.widgets().toString().contains("\"Drops\""));
        game.click(String.valueOf(find(game, prev)));
        assertTrue(game.widgets().toString().contains("\"Ban\""));

        // Cancel closes the screen entirely, leaving no screen open.
        game.click("gui.cancel");
        assertNull(game.screen());
    }
}

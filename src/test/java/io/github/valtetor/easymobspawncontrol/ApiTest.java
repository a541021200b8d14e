/*
 * Exercises the mod's extension API from the side of a second mod. A single @BeforeAll registers
 * one list view, one sorting, a mob panel block, a bottom button and a misc element. Each test
 * then boots a game, opens the control screen by its key and drives the widgets until it finds
 * those additions. The registrations and the static fields they write to (the log, the misc box
 * and its value) are shared by every test of the class, so assertions read the latest log entry
 * rather than the whole log.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.valtetor.easymobspawncontrol.api.EasyMscApi;
import io.github.valtetor.easymobspawncontrol.api.MiscElement;
import io.github.valtetor.easymobspawncontrol.api.MobListEntry;
import io.github.valtetor.easymobspawncontrol.api.MobListView;
import io.github.valtetor.easymobspawncontrol.api.MobPanelBlock;
import io.github.valtetor.easymobspawncontrol.api.MobSorting;
import io.github.valtetor.easymobspawncontrol.gui.MobListWidget;
import io.github.valtetor.easymobspawncontrol.gui.screens.MiscScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Another mod's use of EasyMscApi, registered before the game boots, as the player meets it in the GUI. */
class ApiTest {
    /**
     * Event trail written by the panel block: "render x,y" on each draw, "clicked <mob>" from its
     * button and "tick" on each tick; assertions look mostly at its last entry.
     */
    private static final List<String> log = new ArrayList<>();
    /**
     * Target of the bottom button; the bottom-button test compares the open screen with this very
     * instance.
     */
    private static final Screen TOOLS = new Screen(Component.literal("Test tools")) {
    };
    /**
     * Built on the misc element's first layout and reused afterwards, so the test can find this
     * exact widget among the screen's targets.
     */
    private static EditBox miscBox;
    /**
     * Last text the misc box reported through its responder.
     */
    private static String miscValue = "";

    /**
     * Test view whose id only matters for registration and the duplicate-id checks.
     */
    private record View(String id) implements MobListView {
        public Component label() {
            return Component.literal("View: undead");
        }

        /**
         * Filters by a substring of the mob id, not the name, and returns zombie before skeleton,
         * leaving any ordering to the caller.
         */
        public List<MobListEntry> entries(String search) {
            return List.of(new MobListEntry("Zombie", "minecraft:zombie"), new MobListEntry("Skeleton", "minecraft:skeleton"))
                    .stream().filter(e -> e.id().contains(search)).toList();
        }
    }

    /**
     * Sorting whose comparator reverses the display-name order; the sorting test expects the
     * default list reversed.
     */
    private record Sorting(String id) implements MobSorting {
        public Component shortLabel() {
            return Component.literal("Sort: Z-A");
        }

        public Comparator<MobListEntry> comparator() {
            return Comparator.comparing(MobListEntry::displayName).reversed();
        }
    }

    @BeforeAll
    static void register() {
        EasyMscApi.registerView(new View("test:undead"));
        EasyMscApi.registerSorting(new Sorting("test:z_a"));
        // The factory gets an adder and a mob id and adds one new block per call, so each selected
        // mob gets its own button labelled with its id.
        EasyMscApi.registerMobPanelBlock((adder, mob) -> adder.accept(new MobPanelBlock() {
            final Button button = Button.builder(Component.literal("Block " + mob), b -> log.add("clicked " + mob)).build();

            public int height() {
                return 20;
            }

            public void layout(int left, int top, int width) {
                button.setPosition(left, top);
            }

            public void render(GuiGraphicsExtractor graphics, Font font, int left, int top, float partialTick) {
                // The panel leaves drawing to the block, its widgets included.
                log.add("render " + left + "," + top);
                // Drawn with the mouse at -1,-1 so the button is never hovered; its position comes
                // only from what layout set.
                button.extractRenderState(graphics, -1, -1, partialTick);
            }

            public List<AbstractWidget> widgets() {
                return List.of(button);
            }

            public void tick() {
                log.add("tick");
            }
        }));
        // The factory gets the screen and returns a button whose action swaps to the shared TOOLS
        // screen.
        EasyMscApi.registerBottomButton(screen -> Button.builder(Component.literal("Test tools"),
                b -> Minecraft.getInstance().setScreenAndShow(TOOLS)).build());
        EasyMscApi.registerMiscElement(new MiscElement() {
            public Component title() {
                return Component.literal("Test element");
            }

            public int contentHeight() {
                return 20;
            }

            public void layout(int x, int y, int width) {
                // The box needs the game's font, which is not there yet when the element is
                // registered before boot, so it is built on the first layout; later layouts only
                // move it, keeping its text and responder.
                if (miscBox == null) {
                    miscBox = new EditBox(Minecraft.getInstance().font, x, y, 60, 20, Component.literal("Test value"));
                    miscBox.setResponder(text -> miscValue = text);
                }
                miscBox.setPosition(x, y);
            }

            public List<AbstractWidget> widgets() {
                return List.of(miscBox);
            }
        });
    }

    private static Game open() {
        Game game = TestGames.integrated();
        // The mod's key mapping name; the assertion fails the test at once if the key does not
        // bring up the control screen.
        game.pressKey("key.easy_mob_spawn_control.openspawncrontrolscreen");
        assertInstanceOf(SpawnControlScreen.class, game.screen());
        return game;
    }

    /** Clicks the first widget whose text starts with the prefix. */
    private static void clickStarting(String prefix) {
        // The driver clicks by index, so the prefix is resolved to a target index; orElseThrow
        // fails the test when no widget text matches.
        List<ScreenDriver.Target> targets = ScreenDriver.targets();
        ScreenDriver.click(targets.indexOf(targets.stream().filter(t -> t.text().startsWith(prefix)).findFirst().orElseThrow()));
    }

    private static List<String> rows() {
        // Finds the mob list among the screen's targets and reads the full ids of its rows in
        // display order.
        MobListWidget list = (MobListWidget) ScreenDriver.targets().stream().map(ScreenDriver.Target::element)
                .filter(MobListWidget.class::isInstance).findFirst().orElseThrow();
        return list.children().stream().map(row -> row.entry.id()).toList();
    }

    @Test
    void registeredViewJoinsTheCycleAndListsItsMobs() {
        Game game = open();
        // Cycles the view button until its label names the test view, capped at ten clicks so a
        // view that never joins the cycle fails the next assert instead of looping forever.
        for (int i = 0; i < 10 && game.widgets().stream().noneMatch(l -> l.contains("\"View: undead\"")); i++) clickStarting("View: ");
        // The view yields zombie before skeleton, so this order shows the screen sorts the entries
        // itself.
        assertEquals(List.of("minecraft:skeleton", "minecraft:zombie"), rows());
        // Target 0 is the search box; "zom" is passed to entries and matches only
        // minecraft:zombie.
        game.type(0, "zom");
        assertEquals(List.of("minecraft:zombie"), rows());
    }

    @Test
    void registeredSortingJoinsTheCycleAndOrdersTheList() {
        Game game = open();
        // Order under the default sorting, taken before the sort button is clicked.
        List<String> alphabetic = new ArrayList<>(rows());
        for (int i = 0; i < 10 && game.widgets().stream().noneMatch(l -> l.contains("\"Sort: Z-A\"")); i++) clickStarting("Sort: ");
        List<String> reversed = new ArrayList<>(alphabetic);
        Collections.reverse(reversed);
        assertEquals(reversed, rows());
    }

    @Test
    void panelBlockIsDrawnAtItsPlaceAndGetsClicks() {
        Game game = open();
        game.type(0, "zombie");
        game.click("entity.minecraft.zombie");
        Screen screen = game.screen();
        // The block comes after the built-in groups; the panel's next-page arrow leads to it.
        for (int i = 0; i < 5 && game.widgets().stream().noneMatch(l -> l.contains("\"Block minecraft:zombie\"")); i++) {
            // Each click turns the panel one page; the loop stops once the block's button is among
            // the widgets or after five pages.
            ScreenDriver.clickAt(screen.width - 20, screen.height - 51);
        }
        // Drawn where the panel laid it out (not at the mouse, which the driver puts at -1,-1).
        ScreenDriver.Target button = ScreenDriver.targets().stream().filter(t -> t.text().equals("Block minecraft:zombie")).findFirst().orElseThrow();
        // The latest render entry must equal the button's on-screen position, so the panel passed
        // the same left and top to layout and to render.
        assertEquals("render " + button.x() + "," + button.y(), log.get(log.size() - 1));
        game.click("Block minecraft:zombie");
        // One tick after the click must leave "tick" as the latest entry, so the panel ticks its
        // blocks while the mob is selected.
        game.tick(1);
        assertTrue(log.contains("clicked minecraft:zombie") && log.get(log.size() - 1).equals("tick"), log.toString());
    }

    @Test
    void bottomButtonOpensItsScreen() {
        Game game = open();
        game.click("Test tools");
        // Same instance, because the button's action shows the shared screen.
        assertEquals(TOOLS, game.screen());
    }

    @Test
    void miscElementShowsOnTheMiscScreenAndTakesItsValue() {
        Game game = open();
        game.click("Misc Settings");
        assertInstanceOf(MiscScreen.class, game.screen());
        // The driver types by target index, so the misc box is looked up by identity among the
        // MiscScreen's elements.
        game.type(ScreenDriver.targets().stream().map(ScreenDriver.Target::element).toList().indexOf(miscBox), "42");
        assertEquals("42", miscValue);
    }

    @Test
    void blankOrDuplicateIdsAreRefused() {
        assertEquals("EasyMSC api: view id must not be blank",
                assertThrows(IllegalArgumentException.class, () -> EasyMscApi.registerView(new View(" "))).getMessage());
        assertEquals("EasyMSC api: duplicate view id 'test:undead'",
                assertThrows(IllegalArgumentException.class, () -> EasyMscApi.registerView(new View("test:undead"))).getMessage());
        // "all_mobs" is a built-in view id, so the duplicate check covers built-in ids as well as
        // registered ones.
        assertEquals("EasyMSC api: duplicate view id 'all_mobs'",
                assertThrows(IllegalArgumentException.class, () -> EasyMscApi.registerView(new View("all_mobs"))).getMessage());
        assertEquals("EasyMSC api: sorting id must not be blank",
                assertThrows(IllegalArgumentException.class, () -> EasyMscApi.registerSorting(new Sorting(""))).getMessage());
        assertEquals("EasyMSC api: duplicate sorting id 'test:z_a'",
                assertThrows(IllegalArgumentException.class, () -> EasyMscApi.registerSorting(new Sorting("test:z_a"))).getMessage());
        // Only the view and sorting from register() are listed, so each refused registration added
        // nothing.
        assertEquals(1, EasyMscApi.views().size());
        assertEquals(1, EasyMscApi.sortings().size());
    }
}

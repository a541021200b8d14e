package io.github.valtetor.easymobspawncontrol.api;

import io.github.valtetor.easymobspawncontrol.gui.MobListManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * The public entry point for registering views, sortings, panel blocks,
 * bottom buttons and misc elements.
 */
public final class EasyMscApi {
    /**
     * Copy-on-write lists let the panel iterate a registry while other code registers more
     * entries; each iteration sees a snapshot.
     */
    private static final List<MobListView> VIEWS = new CopyOnWriteArrayList<>();
    private static final List<MobSorting> SORTINGS = new CopyOnWriteArrayList<>();
    private static final List<MobPanelBlockFactory> PANEL_BLOCKS = new CopyOnWriteArrayList<>();
    private static final List<BottomButtonFactory> BOTTOM_BUTTONS = new CopyOnWriteArrayList<>();
    private static final List<MiscElement> MISC_ELEMENTS = new CopyOnWriteArrayList<>();

    private EasyMscApi() {
    }

    /** Adds a browsable mob list. View ids must be non-blank and unique. */
    public static void registerView(MobListView view) {
        // The id is checked before adding, so a rejected view never enters the list. The built-in
        // views' ids count as taken.
        requireUniqueId(Stream.concat(Stream.of(MobListManager.VIEW_ALL_MOBS, MobListManager.VIEW_BANNED, MobListManager.VIEW_EDITED,
                MobListManager.VIEW_RECENT, MobListManager.VIEW_IN_WORLD, MobListManager.VIEW_AROUND_ME),
                VIEWS.stream().map(MobListView::id)).toList(), view.id(), "view");
        VIEWS.add(view);
    }

    /** Adds a sorting mode. Sorting ids must be non-blank and unique. */
    public static void registerSorting(MobSorting sorting) {
        requireUniqueId(Stream.concat(Stream.of(MobListManager.SORT_ALPHABETIC, MobListManager.SORT_SPAWN_RATE_UP,
                MobListManager.SORT_SPAWN_RATE_DOWN), SORTINGS.stream().map(MobSorting::id)).toList(), sorting.id(), "sorting");
        SORTINGS.add(sorting);
    }

    /** Adds a factory for mob panel blocks. */
    public static void registerMobPanelBlock(MobPanelBlockFactory factory) {
        // Factories carry no id, so registering the same factory twice keeps it twice.
        PANEL_BLOCKS.add(factory);
    }

    /** Adds a factory for a bottom-bar button. */
    public static void registerBottomButton(BottomButtonFactory factory) {
        BOTTOM_BUTTONS.add(factory);
    }

    /** Adds an element to the Misc column. */
    public static void registerMiscElement(MiscElement element) {
        MISC_ELEMENTS.add(element);
    }

    // -- registry access for the panel ----------------------------------

    public static List<MobListView> views() {
        // Returns the live registry list, so changes made through it reach every later reader.
        return VIEWS;
    }

    public static List<MobSorting> sortings() {
        return SORTINGS;
    }

    public static List<MobPanelBlockFactory> panelBlocks() {
        return PANEL_BLOCKS;
    }

    public static List<BottomButtonFactory> bottomButtons() {
        return BOTTOM_BUTTONS;
    }

    public static List<MiscElement> miscElements() {
        return MISC_ELEMENTS;
    }

    /**
     * Rejects null, empty or whitespace-only ids, then exact duplicates; ids differing only in
     * case both pass.
     */
    private static void requireUniqueId(List<String> existing, String id, String kind) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("EasyMSC api: " + kind + " id must not be blank");
        }
        if (existing.contains(id)) {
            throw new IllegalArgumentException("EasyMSC api: duplicate " + kind + " id '" + id + "'");
        }
    }
}

/*
 * Lets the player pick biome ids and hands them to a callback that returns the next screen to
 * show. With a cap of one, clicking a row selects it and leaves at once; with a larger cap, rows
 * get checkboxes and Back confirms. The ids come from BiomeListCache, or from the client level's
 * registry when the cache is empty, and a fixed set of vanilla ids is then added if missing. The
 * selectedBiomes set is shared state: row entries, the count label and the select-visible toggle
 * all read it.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.BiomeListCache;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Biome selection screen with multi-select support and a select/deselect-visible toggle.
 * Biomes come from BiomeListCache, the client biome registry and a built-in vanilla list.
 */
public class BiomeSelectScreen extends Screen {
    /**
     * Shown by Cancel, and by Back in single-select mode, without calling the callback.
     */
    private final Screen parentScreen;
    /**
     * One means single-select mode and more than one means checkbox mode. The convenience
     * constructor passes Integer.MAX_VALUE, so there is no practical cap.
     */
    private final int maxSelectAmount;
    /**
     * Receives a copy of the selection and returns the screen to show next.
     */
    private final Function<List<String>, Screen> onSelectCallback;

    private EditBox searchBox;
    private EditBox idField;
    private Button addButton;
    private BiomeListWidget biomeList;
    private Button selectVisibleButton;

    /**
     * A LinkedHashSet drops duplicates and keeps pick order, so the callback's list follows the
     * order of selection.
     */
    private final Set<String> selectedBiomes = new LinkedHashSet<>();
    /**
     * Can grow beyond the loaded ids when the + button adds a typed id.
     */
    private List<String> availableBiomes = new ArrayList<>();

    public BiomeSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedBiomes, Function<List<String>, Screen> onSelectCallback) {
        super(Component.translatable("screen.easy_mob_spawn_control.biome_select"));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onSelectCallback = onSelectCallback;

        if (selectedBiomes != null)
            this.selectedBiomes.addAll(selectedBiomes);

        // Runs before init, while no widgets exist yet, so loading only fills the list and does
        // not refresh the view.
        loadAvailableBiomes();

        // In single-select mode with a preselected biome, the callback gets it straight away. The
        // caller still shows this screen afterwards, where a pick replaces the preselection.
        if (maxSelectAmount == 1 && !this.selectedBiomes.isEmpty()) {
            Screen nextScreen = onSelectCallback.apply(new ArrayList<>(this.selectedBiomes));
            Minecraft.getInstance().setScreenAndShow(nextScreen);
        }
    }

    public BiomeSelectScreen(Screen parentScreen, Function<List<String>, Screen> onSelectCallback) {
        this(parentScreen, Integer.MAX_VALUE, Set.of(), onSelectCallback);
    }

    @Override
    protected void init() {
        super.init();

        // Widgets are rebuilt each time init runs, but selectedBiomes is a field and survives,
        // while the search text starts empty again.
        biomeList = new BiomeListWidget(this);
        addRenderableWidget(biomeList);

        // In checkbox mode the box is moved 45 pixels left to make room for the toggle. At width
        // 400 the box spans 155 to 355, and the toggle starts at 260.
        searchBox = new EditBox(font, maxSelectAmount > 1 ? width / 2 - 145 : width / 2 - 100,
                22, 200, 20, Component.empty());
        // Every edit re-filters the list and scrolls it back to the top.
        searchBox.setResponder(text -> refreshBiomeList());
        addRenderableWidget(searchBox);

        int bottomY = height - 25;
        if (maxSelectAmount > 1) {
            // The initial label is only a placeholder, because refreshBiomeList at the end of init
            // sets the real one.
            selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), (btn) -> selectVisible())
                    .bounds(width / 2 + 60, 22, 90, 20).build();
            addRenderableWidget(selectVisibleButton);

            // In checkbox mode Back confirms the selection through the callback, while Cancel
            // discards it.
            addRenderableWidget(NavButton.back(5, bottomY, (button) -> confirmSelection()));
            addRenderableWidget(NavButton.cancel(70, bottomY,
                    (button) -> Minecraft.getInstance().setScreenAndShow(parentScreen)));

            idField = new EditBox(font, width - 130, bottomY, 100, 20, Component.empty());
            addRenderableWidget(idField);

            // The typed id is trimmed and not validated. It is added to the available list before
            // selection, so at the cap it stays listed but unticked, and the field is cleared
            // either way.
            addButton = Button.builder(Component.literal("+"), (btn) -> {
                String val = idField.getValue().trim();
                if (!val.isEmpty()) {
                    if (!availableBiomes.contains(val)) availableBiomes.add(val);
                    onBiomeSelected(new BiomeEntry(getBiomeName(val), val, true), true);
                    idField.setValue("");
                    refreshBiomeList();
                }
            }).bounds(width - 25, bottomY, 20, 20).build();
            addRenderableWidget(addButton);
        } else {
            addRenderableWidget(NavButton.back(5, bottomY,
                    (button) -> Minecraft.getInstance().setScreenAndShow(parentScreen)));
        }

        // Must come after searchBox exists, because getBiomeEntries reads its text.
        refreshBiomeList();
    }

    private void loadAvailableBiomes() {
        availableBiomes.clear();

        // The cache is refreshed before it is read. Registry ids are used only when the cache
        // comes back empty and a level is loaded.
        BiomeListCache.refresh();
        availableBiomes.addAll(BiomeListCache.get());

        Minecraft mc = Minecraft.getInstance();
        if (availableBiomes.isEmpty() && mc.level != null) {
            Registry<Biome> biomeRegistry = mc.level.registryAccess().lookupOrThrow(Registries.BIOME);
            // Registry ids are sorted as plain strings, namespace first.
            biomeRegistry.keySet().stream()
                    .map(Identifier::toString)
                    .sorted()
                    .forEach(availableBiomes::add);
        }

        // These are appended even without a loaded world, so the list is never empty. The contains
        // check keeps an id that is already listed from appearing twice.
        String[] vanillaBiomes = {
                "minecraft:plains", "minecraft:snowy_plains", "minecraft:desert",
                "minecraft:swamp", "minecraft:ocean", "minecraft:forest",
                "minecraft:jungle", "minecraft:taiga", "minecraft:savanna",
                "minecraft:badlands", "minecraft:windswept_hills", "minecraft:crimson_forest",
                "minecraft:warped_forest", "minecraft:lush_caves", "minecraft:mangrove_swamp",
                "minecraft:cherry_grove", "minecraft:meadow", "minecraft:snowy_slopes"
        };

        for (String biomeId : vanillaBiomes) {
            if (!availableBiomes.contains(biomeId)) {
                availableBiomes.add(biomeId);
            }
        }
    }

    /**
     * Replaces the available biomes with the given list.
     */
    public void setAvailableBiomes(List<String> biomes) {
        this.availableBiomes = new ArrayList<>(biomes);
        // Ensure any already-selected biomes are also in the list
        for (String selected : selectedBiomes) {
            if (!availableBiomes.contains(selected)) {
                availableBiomes.add(selected);
            }
        }
        refreshBiomeList();
    }

    private void refreshBiomeList() {
        // The row count may have changed, so the old scroll offset is reset.
        biomeList.setScrollAmount(0);
        biomeList.refresh(getBiomeEntries());
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // The toggle exists only in checkbox mode.
        if (selectVisibleButton == null) return;
        boolean allSelected = allVisibleSelected(getBiomeEntries());
        selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<BiomeEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (BiomeEntry entry : entries)
            ids.add(entry.id);
        return SelectScreenHelper.allVisibleSelected(ids, selectedBiomes);
    }

    /**
     * When every visible row is selected, all of them are deselected. Otherwise visible ids are
     * added in sorted order until the cap, so with a cap of 3, one pick already made and five
     * unticked rows, only the first two are added.
     */
    private void selectVisible() {
        List<BiomeEntry> entries = getBiomeEntries();
        boolean deselect = allVisibleSelected(entries);
        for (BiomeEntry entry : entries) {
            if (deselect)         selectedBiomes.remove(entry.id);
            else if (selectedBiomes.size() < maxSelectAmount) selectedBiomes.add(entry.id);
        }
        refreshBiomeList();
    }

    private List<BiomeEntry> getBiomeEntries() {
        List<BiomeEntry> entries = new ArrayList<>();
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);

        for (String biomeId : availableBiomes) {
            String biomeName = getBiomeName(biomeId);
            // A query matches either the id or the display name, so "snowy" finds both
            // "minecraft:snowy_plains" and "Snowy Plains".
            if (query.isEmpty() || biomeId.toLowerCase().contains(query)
                    || biomeName.toLowerCase().contains(query)) {
                entries.add(new BiomeEntry(biomeName, biomeId, selectedBiomes.contains(biomeId)));
            }
        }

        // Selected rows come first, then rows by display name ignoring case. List.sort is stable,
        // so ties keep availableBiomes order.
        entries.sort((a, b) -> {
            if (a.isSelected != b.isSelected) return a.isSelected ? -1 : 1;
            return a.displayName.compareToIgnoreCase(b.displayName);
        });

        return entries;
    }

    /**
     * Every "minecraft:" is removed and underscores become spaces, then each word is title-cased.
     * "minecraft:snowy_plains" gives "Snowy Plains", while "mymod:cold_rock" gives "Mymod:cold
     * Rock" because other namespaces stay.
     */
    private String getBiomeName(String biomeId) {
        String name = biomeId.replace("minecraft:", "").replace("_", " ");
        StringBuilder result = new StringBuilder();
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) result.append(word.substring(1).toLowerCase());
                result.append(" ");
            }
        }
        return result.toString().trim();
    }

    private void confirmSelection() {
        // A copy is passed so the callback's list stays apart from the set this screen keeps
        // editing.
        Screen nextScreen = onSelectCallback.apply(new ArrayList<>(selectedBiomes));
        Minecraft.getInstance().setScreenAndShow(nextScreen);
    }

    /**
     * Called from a checkbox tick, a row click and the + button.
     */
    public void onBiomeSelected(BiomeEntry biome, boolean selected) {
        if (selected) {
            // Single-select replaces an earlier pick, such as a preselected biome. Otherwise, once
            // the cap is reached, further selections are silently ignored.
            if (maxSelectAmount == 1) selectedBiomes.clear();
            else if (selectedBiomes.size() >= maxSelectAmount) return;
            selectedBiomes.add(biome.id);
        } else {
            selectedBiomes.remove(biome.id);
        }

        // In single-select mode the screen leaves right after a pick, or when a deselect empties
        // the set. In checkbox mode the list is not re-sorted here, so rows stay in place until
        // the next refresh.
        if ((maxSelectAmount == 1 && selectedBiomes.isEmpty()) || (maxSelectAmount == 1 && selected)) {
            Screen nextScreen = onSelectCallback.apply(new ArrayList<>(selectedBiomes));
            Minecraft.getInstance().setScreenAndShow(nextScreen);
        } else {
            updateSelectVisibleButton();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, title, width / 2, 8, -1);

        if (maxSelectAmount > 1) {
            // The count uses the live set and list sizes, so typed additions are included.
            Component count = Component.translatable("screen.easy_mob_spawn_control.biome_select_count",
                    selectedBiomes.size(), availableBiomes.size());
            graphics.text(font, count, 110, this.height - 19, 0xFFA0A0A0);
        }
    }

    /**
     * A row snapshot built by getBiomeEntries. isSelected is kept in step with the set by the
     * checkbox handler.
     */
    public static class BiomeEntry {
        public final String displayName;
        public final String id;
        public boolean isSelected;

        public BiomeEntry(String displayName, String id, boolean isSelected) {
            this.displayName = displayName;
            this.id = id;
            this.isSelected = isSelected;
        }
    }

    private class BiomeListWidget extends ObjectSelectionList<BiomeListWidget.BiomeEntryWidget> {

        /**
         * The list starts at y 48, and 37 pixels are kept for the bottom bar, with rows 25 high.
         * At height 240 it spans 48 to 203, above the buttons at 215.
         */
        public BiomeListWidget(BiomeSelectScreen screen) {
            super(Minecraft.getInstance(), screen.width,
                    screen.height - 48 - 37,
                    48, 25);
        }

        @Override public int getRowWidth() { return 280; }

        /**
         * Pulls the scrollbar 15 pixels left of its default spot.
         */
        @Override protected int scrollBarX() { return super.scrollBarX() - 15; }

        /**
         * Empty overrides draw no list background or separators.
         */
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) { }

        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) { }

        public void refresh(List<BiomeEntry> biomes) {
            // Every refresh replaces all row widgets with new ones.
            this.clearEntries();
            for (BiomeEntry biome : biomes) {
                this.addEntry(new BiomeEntryWidget(biome));
            }
        }

        private class BiomeEntryWidget extends Entry<BiomeEntryWidget> {
            private final BiomeEntry biome;
            private Checkbox checkbox;

            public BiomeEntryWidget(BiomeEntry biome) {
                this.biome = biome;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                       boolean hovered, float partialTick) {
                graphics.text(BiomeSelectScreen.this.font, biome.displayName, getX() + 5, getY() + 2, -1);
                graphics.text(BiomeSelectScreen.this.font, biome.id, getX() + 5, getY() + 12, 0xFFA0A0A0);

                // The checkbox is rebuilt every frame at the row's current position, so the field
                // holds the last one drawn. Until a row is drawn it is null and clicks on it are
                // ignored.
                if (maxSelectAmount > 1) {
                    checkbox = Checkbox.builder(Component.empty(), BiomeSelectScreen.this.font)
                            .pos(getX() + getWidth() - 25 - 18, getY() + 2)
                            .selected(biome.isSelected)
                            .onValueChange((cb, selected) -> {
                                onBiomeSelected(biome, selected);
                                // A tick refused at the cap leaves the row unticked.
                                biome.isSelected = selectedBiomes.contains(biome.id);
                            })
                            .build();
                    checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                if (maxSelectAmount > 1 && checkbox != null) {
                    // The click is forwarded as a new event, and the checkbox tests its own
                    // bounds. In checkbox mode, a click elsewhere on the row returns false and
                    // selects nothing.
                    if (checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) return true;
                } else if (maxSelectAmount == 1) {
                    // In single-select mode, clicking anywhere on the row selects it and moves on.
                    onBiomeSelected(biome, true);
                    return true;
                }
                return false;
            }

            @Override
            public Component getNarration() {
                // Narration reads only the display name, not the id.
                return Component.literal(biome.displayName);
            }
        }
    }
}

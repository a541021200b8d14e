/*
 * Shows a client screen where the player picks structure ids from a searchable, scrollable list,
 * then passes the chosen ids to a callback that builds the next screen. The constructor fills the
 * candidate list from StructureListCache, falls back to the level's structure registry, appends a
 * fixed set of vanilla ids and asks the cache for a fresh list; setAvailableStructures can replace
 * the list later. Each search keystroke, bulk toggle or manual add rebuilds the rows through
 * getStructureEntries, which filters, marks and sorts them. With maxSelectAmount of 1, clicking a
 * row finishes at once; larger values add checkboxes, a select-visible toggle, a manual id field
 * and back/cancel buttons.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;
import io.github.valtetor.easymobspawncontrol.gui.StructureListCache;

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
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureSelectScreen extends Screen {
    private final Screen parentScreen;
    /**
     * Upper bound on the size of selectedStructures, checked in onStructureSelected and
     * selectVisible; 1 switches the screen into single-select mode.
     */
    private final int maxSelectAmount;
    /**
     * Receives a copy of the selection in insertion order and returns the screen to show next.
     */
    private final Function<List<String>, Screen> onSelectCallback;
    /**
     * Insertion order is kept and duplicate ids are dropped, so the list given to the callback
     * follows the order in which ids were picked.
     */
    private final Set<String> selectedStructures = new LinkedHashSet<>();

    private EditBox searchBox;
    private EditBox idField;
    private Button addButton;
    private StructureListWidget structureList;
    private Button selectVisibleButton;

    /**
     * Snapshot of one row, built fresh on every refresh; isSelected is captured at build time and
     * later updated by the row's checkbox.
     */
    public static class StructureEntry {
        public final String displayName;
        public final String id;
        public boolean isSelected;

        public StructureEntry(String displayName, String id, boolean isSelected) {
            this.displayName = displayName;
            this.id = id;
            this.isSelected = isSelected;
        }
    }

    // Structure ids shown in the list
    private List<String> availableStructures = new ArrayList<>();

    /**
     * The caller's set is copied, so changes made here never reach it.
     */
    public StructureSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedStructures, Function<List<String>, Screen> onSelectCallback) {
        super(Component.translatable("screen.easy_mob_spawn_control.structure_select"));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onSelectCallback = onSelectCallback;

        // Initialize with already selected structures
        if (selectedStructures != null) {
            this.selectedStructures.addAll(selectedStructures);
        }

        // Attempt to load available structures
        loadAvailableStructures();

        // In single-select mode with a preselected structure, proceed directly
        if (maxSelectAmount == 1 && !this.selectedStructures.isEmpty()) {
            // This switches screens from inside the constructor, before init has run, so the
            // caller still gets back an instance that is never shown.
            Screen nextScreen = onSelectCallback.apply(new ArrayList<>(this.selectedStructures));
            Minecraft.getInstance().setScreenAndShow(nextScreen);
        }
    }

    public StructureSelectScreen(Screen parentScreen, Function<List<String>, Screen> onSelectCallback) {
        // Integer.MAX_VALUE leaves the selection effectively uncapped, and the empty preset means
        // the constructor never auto-advances.
        this(parentScreen, Integer.MAX_VALUE, Set.of(), onSelectCallback);
    }

    @Override
    protected void init() {
        super.init();

        // Structure list
        structureList = new StructureListWidget(this);
        // The list must exist before setAvailableStructures below, because that call refreshes the
        // list; on the first init searchBox is still null there, which getStructureEntries treats
        // as an empty query.
        this.addRenderableWidget(structureList);

        // Populate from cache if available
        if (!StructureListCache.get().isEmpty()) setAvailableStructures(StructureListCache.get());

        // Search box on its own row between title and list
        searchBox = new EditBox(this.font, maxSelectAmount > 1 ? this.width / 2 - 145 : this.width / 2 - 100, 22, 200, 20, Component.empty());
        searchBox.setResponder(text -> refreshStructureList());
        this.addRenderableWidget(searchBox);

        int bottomY = this.height - 25;

        // Add buttons row with select-visible before the back/cancel group
        if (maxSelectAmount > 1) {
            // Starts with the "not all selected" label; the refreshStructureList call at the end
            // of init sets the real label.
            selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), b -> selectVisible()).bounds(this.width / 2 + 60, 22, 90, 20).build();
            this.addRenderableWidget(selectVisibleButton);

            // In multi-select mode Back commits the selection through the callback, while Cancel
            // returns to the parent and discards the changes.
            this.addRenderableWidget(NavButton.back(5, bottomY, btn -> confirmSelection()));
            this.addRenderableWidget(NavButton.cancel(70, bottomY, btn -> Minecraft.getInstance().setScreenAndShow(parentScreen)));

            // "Or enter id" at the bottom right
            idField = new EditBox(this.font, this.width - 130, bottomY, 100, 20, Component.empty());
            this.addRenderableWidget(idField);

            // A typed id is appended to the candidates if unknown, then selected through
            // onStructureSelected so the cap still applies; at the cap the id stays in the list
            // unselected, and the field is cleared either way.
            addButton = Button.builder(Component.literal("+"), button -> {
                String val = idField.getValue().trim();
                if (!val.isEmpty()) {
                    if (!availableStructures.contains(val)) {
                        availableStructures.add(val);
                    }
                    onStructureSelected(new StructureEntry(getStructureName(val), val, true), true);
                    idField.setValue("");
                    refreshStructureList();
                }
            }).bounds(this.width - 25, bottomY, 20, 20).build();
            this.addRenderableWidget(addButton);
        } else {
            this.addRenderableWidget(NavButton.back(5, bottomY, btn -> Minecraft.getInstance().setScreenAndShow(parentScreen)));
        }

        refreshStructureList();
    }

    /**
     * Builds the candidates in order: cache contents, else sorted registry keys, then any listed
     * vanilla ids still missing; display order is set later by the sort in getStructureEntries.
     */
    private void loadAvailableStructures() {
        availableStructures.clear();
        availableStructures.addAll(StructureListCache.get());

        // Fallback: try registry
        Minecraft mc = Minecraft.getInstance();
        if (availableStructures.isEmpty() && mc.level != null) {
            Registry<Structure> structureRegistry = mc.level.registryAccess().lookup(Registries.STRUCTURE).orElse(null);
            if (structureRegistry != null) {
                structureRegistry.keySet().stream()
                    .map(Identifier::toString)
                    .sorted()
                    .forEach(availableStructures::add);
            }
        }

        // Request an updated structure list
        StructureListCache.request();

        // Add common vanilla structures that are still missing
        String[] vanillaStructures = {
            "minecraft:village_plains", "minecraft:village_desert", "minecraft:village_savanna",
            "minecraft:village_snowy", "minecraft:village_taiga", "minecraft:stronghold",
            "minecraft:monument", "minecraft:mansion", "minecraft:jungle_pyramid",
            "minecraft:desert_pyramid", "minecraft:igloo", "minecraft:swamp_hut",
            "minecraft:pillager_outpost", "minecraft:shipwreck", "minecraft:ocean_ruin_cold",
            "minecraft:ocean_ruin_warm", "minecraft:ruined_portal", "minecraft:ancient_city",
            "minecraft:trail_ruins", "minecraft:buried_treasure", "minecraft:end_city",
            "minecraft:nether_fossil", "minecraft:bastion_remnant", "minecraft:fortress",
            "minecraft:woodland_mansion", "minecraft:ocean_monument", "minecraft:desert_well",
            "minecraft:ruined_portal_desert", "minecraft:ruined_portal_jungle",
            "minecraft:ruined_portal_swamp", "minecraft:ruined_portal_mountain",
            "minecraft:ruined_portal_ocean", "minecraft:ruined_portal_nether"
        };

        for (String structureId : vanillaStructures) {
            if (!availableStructures.contains(structureId)) {
                availableStructures.add(structureId);
            }
        }
    }

    /**
     * Replaces the available structures list with the given values
     */
    public void setAvailableStructures(List<String> structures) {
        // The given list is copied rather than kept; the vanilla fallback ids are not re-added
        // here, only the selected ones.
        this.availableStructures = new ArrayList<>(structures);
        // Keep currently selected entries even if unknown
        for (String selectedStructure : selectedStructures) {
            if (!availableStructures.contains(selectedStructure)) {
                availableStructures.add(selectedStructure);
            }
        }
        refreshStructureList();
    }

    private void refreshStructureList() {
        // Scrolling back to the top keeps a shorter filtered list from opening past its end.
        structureList.setScrollAmount(0);
        structureList.refresh(getStructureEntries());
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // The toggle only exists in multi-select mode, so this is null in single-select mode.
        if (selectVisibleButton == null) return;
        boolean allSelected = allVisibleSelected(getStructureEntries());
        selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<StructureEntry> entries) {
        List<String> ids = new ArrayList<>();
        // Only the ids of entries passing the current search filter are checked.
        for (StructureEntry entry : entries) ids.add(entry.id);
        return SelectScreenHelper.allVisibleSelected(ids, selectedStructures);
    }

    /**
     * Acts only on rows passing the filter: if all are selected they are deselected, otherwise
     * they are added in display order until the cap; with a cap of 5, 3 selected and 4 visible
     * unselected rows, only the first 2 are added. Selected ids hidden by the search are left
     * alone.
     */
    private void selectVisible() {
        List<StructureEntry> entries = getStructureEntries();
        boolean deselect = allVisibleSelected(entries);
        for (StructureEntry entry : entries) {
            if (deselect) selectedStructures.remove(entry.id);
            else if (selectedStructures.size() < maxSelectAmount) selectedStructures.add(entry.id);
        }
        refreshStructureList();
    }

    private List<StructureEntry> getStructureEntries() {
        List<StructureEntry> entries = new ArrayList<>();
        // Matching is case-insensitive; an empty query keeps every candidate.
        String query = searchBox == null ? "" : searchBox.getValue().toLowerCase(Locale.ROOT);

        for (String structureId : availableStructures) {
            String structureName = getStructureName(structureId);
            // A row passes if either its raw id or its display name contains the query, so
            // "plains" matches "minecraft:village_plains" and "ruin cold" matches "Ocean Ruin
            // Cold".
            if (!query.isEmpty() && !structureId.toLowerCase(Locale.ROOT).contains(query) && !structureName.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            entries.add(new StructureEntry(structureName, structureId, selectedStructures.contains(structureId)));
        }

        // Selected rows come first, then rows are ordered by display name ignoring case, so picked
        // ids stay at the top of the list.
        entries.sort((a, b) -> {
            if (a.isSelected != b.isSelected) {
                return a.isSelected ? -1 : 1;
            }
            return a.displayName.compareToIgnoreCase(b.displayName);
        });
        return entries;
    }

    private String getStructureName(String structureId) {
        // Removes "minecraft:" wherever it appears, turns underscores into spaces and capitalises
        // each word: "minecraft:ocean_ruin_cold" becomes "Ocean Ruin Cold", while
        // "mymod:big_tower" becomes "Mymod:big Tower" because the other namespace stays part of
        // the first word.
        String name = structureId.replace("minecraft:", "").replace("_", " ");
        StringBuilder result = new StringBuilder();
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    result.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
                result.append(" ");
            }
        }
        return result.toString().trim();
    }

    private void confirmSelection() {
        // Create the next screen with selected structures
        Screen nextScreen = onSelectCallback.apply(new ArrayList<>(selectedStructures));
        Minecraft.getInstance().setScreenAndShow(nextScreen);
    }

    /**
     * At the cap a selection request returns early, leaving the set and the toggle label
     * unchanged; removing an id that is not selected changes nothing.
     */
    public void onStructureSelected(StructureEntry structure, boolean selected) {
        if (selected) {
            if (selectedStructures.size() >= maxSelectAmount) {
                // Cannot select more
                return;
            }
            selectedStructures.add(structure.id);
        } else {
            selectedStructures.remove(structure.id);
        }

        // In single-select mode, proceed automatically once selected or cleared
        if ((maxSelectAmount == 1 && selectedStructures.isEmpty()) ||
            (maxSelectAmount == 1 && selected)) {
            Screen nextScreen = onSelectCallback.apply(new ArrayList<>(selectedStructures));
            Minecraft.getInstance().setScreenAndShow(nextScreen);
        } else {
            // Update the select-visible button label when selection changes
            updateSelectVisibleButton();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, this.title, width / 2, 8, 0xFFFFFFFF);

        if (maxSelectAmount > 1) {
            // The second number counts every candidate, not just the rows passing the search
            // filter.
            Component count = Component.translatable("screen.easy_mob_spawn_control.structure_select_count", selectedStructures.size(), availableStructures.size());
            graphics.text(font, count, 110, height - 19, 0xFFA0A0A0);
        }
    }

    // Structure list widget
    private class StructureListWidget extends ObjectSelectionList<StructureListWidget.StructureEntryWidget> {
        public StructureListWidget(StructureSelectScreen screen) {
            // The list starts at y 48, leaves 37 pixels at the bottom and uses 25-pixel rows; a
            // 240-pixel-high screen gives a list 155 pixels high.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 25);
        }

        @Override
        public int getRowWidth() {
            return 280;
        }

        @Override
        protected int scrollBarX() {
            // The scrollbar is drawn 15 pixels further left than the default position.
            return super.scrollBarX() - 15;
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
            // do nothing
        }

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
            // do nothing
        }

        /**
         * Every row widget is replaced, so no widget outlives a refresh.
         */
        public void refresh(List<StructureEntry> structures) {
            this.clearEntries();
            for (StructureEntry structure : structures) {
                this.addEntry(new StructureEntryWidget(structure));
            }
        }

        private class StructureEntryWidget extends ObjectSelectionList.Entry<StructureEntryWidget> {
            private final StructureEntry structure;
            private Checkbox checkbox;

            public StructureEntryWidget(StructureEntry structure) {
                this.structure = structure;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.text(StructureSelectScreen.this.font, structure.displayName, this.getX() + 5, this.getY() + 2, 0xFFFFFFFF);
                graphics.text(StructureSelectScreen.this.font, structure.id, this.getX() + 5, this.getY() + 12, 0xFFA0A0A0);

                if (maxSelectAmount > 1) {
                    // The checkbox is rebuilt each frame from structure.isSelected, so it always
                    // mirrors the entry; it is kept in a field so mouseClicked can test clicks
                    // against the last one drawn.
                    checkbox = Checkbox.builder(Component.empty(), StructureSelectScreen.this.font)
                        .pos(this.getX() + this.getWidth() - 25 - 18, this.getY() + 2)
                        .maxWidth(20)
                        .selected(structure.isSelected)
                        .onValueChange((checkboxWidget, isSelected) -> {
                            // Updating the entry's flag makes the next frame's rebuilt checkbox
                            // show the new state; a tick refused at the limit is cleared again.
                            structure.isSelected = isSelected;
                            StructureSelectScreen.this.onStructureSelected(structure, structure.isSelected);
                            structure.isSelected = selectedStructures.contains(structure.id);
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

                // The checkbox is null until the row has been drawn once; the click is forwarded
                // as a new event with no modifier keys.
                if (maxSelectAmount > 1 && checkbox != null) {
                    if (checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) {
                        return true;
                    }
                }

                // Clicking on the entry selects it (in single-select mode)
                if (mouseX <= scrollBarX() - 5) {
                    if (maxSelectAmount == 1) {
                        StructureSelectScreen.this.onStructureSelected(structure, true);
                        return true;
                    }
                }

                return false;
            }

            @Override
            public Component getNarration() {
                // Narration reads only the display name, not the raw id.
                return Component.literal(structure.displayName);
            }
        }
    }
}

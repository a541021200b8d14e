/*
 * Lets the user choose the dimensions in which one mob is banned, and writes the choice into the
 * parent SpawnControlScreen's preview map of dimension id to banned mob ids. The constructor seeds
 * the selection from every dimension whose set holds the mob, and sends a DimensionsListRequest
 * when a connection exists. setAvailableDimensions can later replace the candidate list. The
 * selection lives in selectedDimensions: row checkboxes, the "+" button and the select-visible
 * toggle change it, and the list is rebuilt from it through getDimensionEntries. Back copies the
 * selection into the parent's map through addBans; Cancel returns without touching it.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;
import io.github.valtetor.easymobspawncontrol.network.DimensionsListRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Screen for selecting dimensions to ban a mob from spawning in.
 */
public class DimensionBanSelectScreen extends Screen {
    private final SpawnControlScreen parentScreen;
    private final String mobId;
    private EditBox searchBox;
    private EditBox idField;
    private Button addButton;
    private DimensionListWidget dimensionList;
    private Button selectVisibleButton;

    /**
     * This set is insertion-ordered. It can hold ids that are not in availableDimensions, such as
     * ids from earlier bans, so the count drawn in extractRenderState can exceed what the list
     * shows.
     */
    private final Set<String> selectedDimensions = new LinkedHashSet<>();

    /**
     * Holds the three vanilla ids until loadAvailableDimensions or setAvailableDimensions replaces
     * or extends the list.
     */
    private List<String> availableDimensions = new ArrayList<>(Arrays.asList(
            "minecraft:overworld",
            "minecraft:the_nether",
            "minecraft:the_end"
    ));

    public DimensionBanSelectScreen(SpawnControlScreen parentScreen, String mobId, String mobName) {
        super(Component.translatable("screen.easy_mob_spawn_control.dimension_ban_select_for", mobName, mobId));
        this.parentScreen = parentScreen;
        this.mobId = mobId;

        for (Map.Entry<String, Set<String>> entry : parentScreen.getPreviewDimensionBans().entrySet()) {
            if (entry.getValue().contains(mobId)) {
                selectedDimensions.add(entry.getKey());
            }
        }

        Minecraft mc = Minecraft.getInstance();
        // The request is skipped when there is no connection to send it over. The default or
        // locally loaded list is used instead.
        if (mc.getConnection() != null) {
            ClientPlayNetworking.send(new DimensionsListRequest());
        }
    }

    @Override
    protected void init() {
        super.init();

        // The list widget is rebuilt on every init. selectedDimensions is a field, so the choices
        // made so far survive a resize.
        this.dimensionList = new DimensionListWidget(this);
        this.addRenderableWidget(this.dimensionList);

        this.searchBox = new EditBox(this.font, this.width / 2 - 145, 22, 200, 20, Component.empty());
        // Every keystroke filters the list again and scrolls it back to the top.
        this.searchBox.setResponder(text -> this.refreshDimensionList());
        this.addRenderableWidget(this.searchBox);

        this.selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), button -> this.selectVisible())
                .bounds(this.width / 2 + 60, 22, 90, 20)
                .build();
        this.addRenderableWidget(this.selectVisibleButton);

        int bottomY = this.height - 25;
        this.addRenderableWidget(NavButton.back(5, bottomY, button -> addBans()));
        this.addRenderableWidget(NavButton.cancel(70, bottomY, button ->
                Minecraft.getInstance().setScreenAndShow(this.parentScreen)));

        this.idField = new EditBox(this.font, this.width - 130, bottomY, 100, 20, Component.empty());
        this.addRenderableWidget(this.idField);

        // Blank input is ignored. A typed id is added to the candidates if it is new and is always
        // selected; nothing checks that the dimension exists.
        this.addButton = Button.builder(Component.literal("+"), btn -> {
            String val = this.idField.getValue().trim();
            if (!val.isEmpty()) {
                if (!availableDimensions.contains(val)) {
                    availableDimensions.add(val);
                }
                selectedDimensions.add(val);
                this.idField.setValue("");
                refreshDimensionList();
            }
        }).bounds(this.width - 25, bottomY, 20, 20).build();
        this.addRenderableWidget(this.addButton);

        // Runs after the widgets exist because refreshDimensionList reads the list widget and the
        // search box. In singleplayer it replaces the candidate list, which drops ids added
        // earlier with "+".
        loadAvailableDimensions();
        refreshDimensionList();
    }

    private void loadAvailableDimensions() {
        Minecraft mc = Minecraft.getInstance();

        // Only with an integrated server is the list rebuilt from its loaded levels. Otherwise the
        // current list is kept and only extended below.
        if (mc.level != null && mc.hasSingleplayerServer()) {
            this.availableDimensions.clear();
            for (Level level : mc.getSingleplayerServer().getAllLevels()) {
                String dimensionId = level.dimension().identifier().toString();
                if (!availableDimensions.contains(dimensionId)) {
                    availableDimensions.add(dimensionId);
                }
            }
        }

        // The vanilla ids are appended when missing, so after this method they are always offered.
        String[] commonDimensions = {
                "minecraft:overworld",
                "minecraft:the_nether",
                "minecraft:the_end"
        };

        for (String dimId : commonDimensions) {
            if (!availableDimensions.contains(dimId)) {
                availableDimensions.add(dimId);
            }
        }
    }

    /**
     * Replaces the whole candidate list with a copy of the given one. Unlike
     * loadAvailableDimensions, it does not re-add the vanilla ids.
     */
    public void setAvailableDimensions(List<String> dimensions) {
        this.availableDimensions = new ArrayList<>(dimensions);
        refreshDimensionList();
    }

    private void refreshDimensionList() {
        // Scrolling back to 0 keeps a shorter filtered list from being left scrolled past its end.
        this.dimensionList.setScrollAmount(0);
        this.dimensionList.refresh(this.getDimensionEntries());
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // The button does not exist until init has built it.
        if (this.selectVisibleButton == null) {
            return;
        }
        boolean allSelected = this.allVisibleSelected(this.getDimensionEntries());
        this.selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        this.selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<DimensionEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (DimensionEntry entry : entries) {
            ids.add(entry.id);
        }
        // Compares only the ids currently visible, so selections hidden by the search do not
        // affect the label.
        return SelectScreenHelper.allVisibleSelected(ids, this.selectedDimensions);
    }

    /**
     * Works as a toggle. If every visible row is already selected, the visible rows are
     * deselected; otherwise they are all selected. For example, with Overworld selected and Nether
     * not, both end up selected. Selections hidden by the search are left alone.
     */
    private void selectVisible() {
        List<DimensionEntry> entries = this.getDimensionEntries();
        boolean deselect = this.allVisibleSelected(entries);
        for (DimensionEntry entry : entries) {
            if (deselect) {
                this.selectedDimensions.remove(entry.id);
            } else {
                this.selectedDimensions.add(entry.id);
            }
        }
        this.refreshDimensionList();
    }

    private List<DimensionEntry> getDimensionEntries() {
        List<DimensionEntry> entries = new ArrayList<>();
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);

        for (String dimId : availableDimensions) {
            String dimensionName = getDimensionName(dimId);

            // An empty query matches every id. Otherwise the query must appear in either the id or
            // the display name, so "neth" matches minecraft:the_nether through both.
            if (query.isEmpty() ||
                    dimId.toLowerCase().contains(query) ||
                    dimensionName.toLowerCase().contains(query)) {
                // isSelected is a snapshot of membership taken when the entry is built. The row
                // checkbox keeps it in step afterwards.
                entries.add(new DimensionEntry(dimensionName, dimId, selectedDimensions.contains(dimId)));
            }
        }

        // The sort is case-insensitive on display name, so named vanilla entries mix with raw ids.
        // For example, End comes before minecraft:custom, which comes before Nether and Overworld.
        entries.sort(Comparator.comparing(d -> d.displayName, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    /**
     * Four known ids get fixed English names; any other id is shown as it is.
     */
    private String getDimensionName(String dimId) {
        if (dimId.equals("minecraft:overworld")) return "Overworld";
        if (dimId.equals("minecraft:overworld_caves")) return "Overworld Caves";
        if (dimId.equals("minecraft:the_nether")) return "Nether";
        if (dimId.equals("minecraft:the_end")) return "End";
        return dimId;
    }

    // Replaces this mob's dimension bans with the current selection
    private void addBans() {
        // The mob is first removed from every dimension, so dimensions that were unchecked lose
        // the ban before the selected ones are added back.
        parentScreen.getPreviewDimensionBans().forEach((dim, mobs) -> mobs.remove(mobId));

        for (String dimId : selectedDimensions) {
            Set<String> existingMobs = parentScreen.getPreviewDimensionBans().get(dimId);
            if (existingMobs == null) {
                existingMobs = new HashSet<>();
                existingMobs.add(mobId);
                parentScreen.getPreviewDimensionBans().put(dimId, existingMobs);
            } else {
                existingMobs.add(mobId);
            }
        }

        // Dimensions left with no banned mobs are dropped, so the map keeps only entries that hold
        // a ban.
        parentScreen.getPreviewDimensionBans().entrySet().removeIf(entry -> entry.getValue().isEmpty());

        Minecraft.getInstance().setScreenAndShow(this.parentScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1);

        // Reuses the biome count translation with the selected and available totals.
        Component count = Component.translatable("screen.easy_mob_spawn_control.biome_select_count",
                this.selectedDimensions.size(), this.availableDimensions.size());
        // 0xFFA0A0A0 is opaque grey. It is drawn on the bottom bar beside the Back and Cancel
        // buttons.
        graphics.text(this.font, count, 110, this.height - 19, 0xFFA0A0A0);
    }

    /**
     * Called by a row checkbox. It updates the set and the toggle label without rebuilding the
     * list, so the scroll position is kept.
     */
    public void onDimensionSelected(DimensionEntry dimension, boolean selected) {
        if (selected) {
            this.selectedDimensions.add(dimension.id);
        } else {
            this.selectedDimensions.remove(dimension.id);
        }
        this.updateSelectVisibleButton();
    }

    private class DimensionListWidget extends ObjectSelectionList<DimensionListWidget.DimensionEntryWidget> {
        public DimensionListWidget(DimensionBanSelectScreen screen) {
            // The list starts 48 pixels from the top, leaves 37 pixels free at the bottom for the
            // buttons, and uses rows 25 pixels tall.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 25);
        }

        public int getRowWidth() {
            return 280;
        }

        /**
         * This override and the next one are left empty, so the list draws no background or
         * separators.
         */
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
        }

        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        }

        public void refresh(List<DimensionEntry> dimensions) {
            this.clearEntries();

            for (DimensionEntry dimension : dimensions) {
                this.addEntry(new DimensionEntryWidget(dimension));
            }
        }

        private class DimensionEntryWidget extends ObjectSelectionList.Entry<DimensionEntryWidget> {
            private final DimensionEntry dimension;
            private Checkbox checkbox;

            public DimensionEntryWidget(DimensionEntry dimension) {
                this.dimension = dimension;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.text(DimensionBanSelectScreen.this.font, dimension.displayName, this.getX() + 5, this.getY() + 2, -1);
                graphics.text(DimensionBanSelectScreen.this.font, dimension.id, this.getX() + 5, this.getY() + 12, 0xFFA0A0A0);

                // The checkbox is rebuilt every frame at the row's current position, so it follows
                // scrolling. mouseClicked uses the one built in the last frame.
                this.checkbox = Checkbox.builder(Component.empty(), DimensionBanSelectScreen.this.font)
                        .selected(dimension.isSelected)
                        .pos(this.getX() + this.getWidth() - 25 - 18, this.getY() + 2)
                        .maxWidth(20)
                        .onValueChange((box, value) -> {
                            // Updates both the entry's own flag and the screen's shared selection
                            // set.
                            dimension.isSelected = box.selected();
                            DimensionBanSelectScreen.this.onDimensionSelected(dimension, dimension.isSelected);
                        })
                        .build();

                this.checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                if (this.checkbox != null) {
                    // The click is re-wrapped with a modifier value of 0 before it is forwarded to
                    // the checkbox.
                    MouseButtonEvent checkboxEvent = new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0));
                    if (this.checkbox.mouseClicked(checkboxEvent, false)) {
                        return true;
                    }
                }
                // A click that misses the checkbox is reported as not handled.
                return false;
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.dimension.displayName);
            }
        }
    }

    /**
     * A plain value holder for one row. isSelected is the only mutable part and mirrors membership
     * in selectedDimensions.
     */
    public static class DimensionEntry {
        public final String displayName;
        public final String id;
        public boolean isSelected;

        public DimensionEntry(String displayName, String id, boolean isSelected) {
            this.displayName = displayName;
            this.id = id;
            this.isSelected = isSelected;
        }
    }
}

/*
 * Lets the player choose which spawn reasons are disabled for one mob, and writes that choice into
 * the parent screen's preview map of disabled mobs per spawn reason. The constructor seeds the
 * selection from the parent map. Each search keystroke or bulk toggle rebuilds the list from
 * getSpawnTypeEntries, which filters and sorts a fresh snapshot of rows. Checkbox clicks change
 * the shared selectedSpawnTypes set through onSpawnTypeSelected. The map is changed only when the
 * back button runs addDisable; cancel returns to the parent without writing anything.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

public class SpawnTypeDisableSelectScreen extends Screen {
    private final SpawnControlScreen parentScreen;
    private final String mobId;

    private EditBox searchBox;
    private MobSpawnListWidget spawnTypeList;
    private Button selectVisibleButton;
    /**
     * Ordered set of the reasons currently ticked. It spans all rows, not only the rows the search
     * leaves visible.
     */
    private final Set<EntitySpawnReason> selectedSpawnTypes = new LinkedHashSet<>();
    /**
     * Every EntitySpawnReason constant. It is the search domain and the denominator of the count
     * shown at the bottom.
     */
    private final List<EntitySpawnReason> availableSpawnTypes = new ArrayList<>(Arrays.stream(EntitySpawnReason.values()).toList());

    public SpawnTypeDisableSelectScreen(SpawnControlScreen parentScreen, String mobId) {
        super(Component.translatable(
            "screen.easy_mob_spawn_control.spawn_type_disable_select_for",
            mobDisplayName(mobId), mobId));
        this.parentScreen = parentScreen;
        this.mobId = mobId;

        // Initialize with currently disabled spawn types for this mob.
        for (Map.Entry<EntitySpawnReason, Set<String>> entry : parentScreen.getPreviewDisabledSpawnTypes().entrySet()) {
            if (entry.getValue().contains(mobId)) {
                selectedSpawnTypes.add(entry.getKey());
            }
        }
    }

    /**
     * Resolves the id through the entity registry to get a readable title. An unparsable or
     * unknown id, or any exception, falls back to the raw id string.
     */
    private static String mobDisplayName(String mobId) {
        try {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(Identifier.tryParse(mobId)).orElse(null);
            return type != null ? type.getDescription().getString() : mobId;
        } catch (Exception e) {
            return mobId;
        }
    }

    @Override
    protected void init() {
        super.init();

        // The list must exist before the search box's responder can fire, and refreshSpawnTypeList
        // at the end of init needs both.
        this.spawnTypeList = new MobSpawnListWidget(this);
        this.addRenderableWidget(this.spawnTypeList);

        this.searchBox = new EditBox(this.font, this.width / 2 - 145, 22, 200, 20, Component.empty());
        this.searchBox.setResponder(s -> refreshSpawnTypeList());
        this.addRenderableWidget(this.searchBox);

        this.selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), b -> selectVisible())
            .bounds(this.width / 2 + 60, 22, 90, 20).build();
        this.addRenderableWidget(this.selectVisibleButton);

        int bottomY = this.height - 25;
        this.addRenderableWidget(NavButton.back(5, bottomY, b -> addDisable()));
        this.addRenderableWidget(NavButton.cancel(70, bottomY,
            b -> Minecraft.getInstance().setScreenAndShow(this.parentScreen)));

        // Initial population
        refreshSpawnTypeList();
    }

    private void refreshSpawnTypeList() {
        // The list is rebuilt with new contents, so scrolling back to the top keeps the view from
        // pointing past a now shorter list.
        this.spawnTypeList.setScrollAmount(0);
        List<SpawnTypeEntry> entries = getSpawnTypeEntries();
        this.spawnTypeList.refresh(entries);
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // Returns early if the button has not been created yet by init.
        if (this.selectVisibleButton == null) {
            return;
        }
        boolean allSelected = allVisibleSelected(getSpawnTypeEntries());
        this.selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        this.selectVisibleButton.setTooltip(Tooltip.create(
            SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<SpawnTypeEntry> entries) {
        // An empty filtered list counts as not all selected, so the toggle offers select and
        // selectVisible then adds nothing.
        if (entries.isEmpty()) {
            return false;
        }
        for (SpawnTypeEntry entry : entries) {
            if (!this.selectedSpawnTypes.contains(entry.type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles only the rows that match the current search. If 3 rows match and 2 are ticked, all 3
     * get added. Pressing again once all 3 are ticked removes all 3, and reasons hidden by the
     * search stay as they were.
     */
    private void selectVisible() {
        List<SpawnTypeEntry> entries = getSpawnTypeEntries();
        boolean deselect = allVisibleSelected(entries);
        for (SpawnTypeEntry entry : entries) {
            if (deselect) {
                this.selectedSpawnTypes.remove(entry.type);
            } else {
                this.selectedSpawnTypes.add(entry.type);
            }
        }
        refreshSpawnTypeList();
    }

    /**
     * Builds fresh SpawnTypeEntry objects whose isSelected is copied from the selection set. A
     * case-insensitive query (Locale.ROOT) matches either the enum name or the translated
     * description.
     */
    private List<SpawnTypeEntry> getSpawnTypeEntries() {
        List<SpawnTypeEntry> entries = new ArrayList<>();
        String query = this.searchBox.getValue().toLowerCase(Locale.ROOT);

        for (EntitySpawnReason spawnType : this.availableSpawnTypes) {
            String name = spawnType.name();
            String desc = getSpawnTypeDescription(spawnType);

            if (!query.isEmpty()) {
                boolean matchesSearch = name.toLowerCase(Locale.ROOT).contains(query) ||
                    desc.toLowerCase(Locale.ROOT).contains(query);
                if (!matchesSearch) continue;
            }

            boolean isSelected = this.selectedSpawnTypes.contains(spawnType);
            entries.add(new SpawnTypeEntry(spawnType, desc, isSelected));
        }

        // Sort entries: selected first, then alphabetical
        entries.sort((a, b) -> {
            if (a.isSelected != b.isSelected) {
                return a.isSelected ? -1 : 1;
            }
            return a.type.name().compareToIgnoreCase(b.type.name());
        });

        return entries;
    }

    private String getSpawnTypeDescription(EntitySpawnReason spawnType) {
        // The translation key is formed from the lowercased enum constant name.
        String key = "easy_mob_spawn_control.entity_spawn_type." + spawnType.name().toLowerCase(Locale.ROOT);
        return Component.translatable(key).getString();
    }

    /**
     * Applies the selection to the parent's preview map and returns to the parent screen.
     */
    private void addDisable() {
        // Remove this mob from every disabled spawn-type set first, then add it only for now selected spawn types.
        this.parentScreen.getPreviewDisabledSpawnTypes().forEach((spawnType, mobs) -> mobs.remove(this.mobId));

        for (EntitySpawnReason spawnType : this.selectedSpawnTypes) {
            Set<String> existingMobs = this.parentScreen.getPreviewDisabledSpawnTypes().get(spawnType);
            // A reason with no set yet gets a new mutable set holding only this mob.
            if (existingMobs == null) {
                existingMobs = new HashSet<>();
                existingMobs.add(this.mobId);
                this.parentScreen.getPreviewDisabledSpawnTypes().put(spawnType, existingMobs);
            } else {
                existingMobs.add(this.mobId);
            }
        }

        // Remove any empty spawn type entries.
        this.parentScreen.getPreviewDisabledSpawnTypes().entrySet().removeIf(entry -> entry.getValue().isEmpty());

        Minecraft.getInstance().setScreenAndShow(this.parentScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        // Status text
        Component count = Component.translatable("screen.easy_mob_spawn_control.biome_select_count",
            this.selectedSpawnTypes.size(), this.availableSpawnTypes.size());
        graphics.text(this.font, count, 110, this.height - 19, 0xFFA0A0A0);
    }

    /**
     * Called from a row's checkbox. It updates only the shared set and the toggle label, without
     * rebuilding the list, so the clicked row stays where it is.
     */
    public void onSpawnTypeSelected(SpawnTypeEntry spawnType, boolean selected) {
        if (selected) {
            this.selectedSpawnTypes.add(spawnType.type);
        } else {
            this.selectedSpawnTypes.remove(spawnType.type);
        }
        updateSelectVisibleButton();
    }

    /**
     * Row model for one spawn reason. isSelected is mutable so the checkbox callback can keep it
     * in step with the selection set between frames.
     */
    public static class SpawnTypeEntry {
        public final String description;
        public final EntitySpawnReason type;
        public boolean isSelected;

        public SpawnTypeEntry(EntitySpawnReason type, String description, boolean isSelected) {
            this.description = description;
            this.type = type;
            this.isSelected = isSelected;
        }
    }

    private class MobSpawnListWidget extends ObjectSelectionList<MobSpawnListWidget.SpawnTypeEntryWidget> {

        public MobSpawnListWidget(SpawnTypeDisableSelectScreen screen) {
            // The list spans the full screen width and starts 48 px down. It leaves 37 px at the
            // bottom for the nav buttons and uses 25 px rows, so on a 240 px high screen it is 155
            // px tall.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 25);
        }

        public int getRowWidth() {
            return 280;
        }

        @Override
        protected int scrollBarX() {
            // Moves the scrollbar 15 px left of the default position.
            return super.scrollBarX() - 15;
        }

        protected void extractListBackground(GuiGraphicsExtractor graphics) {
            // Hide default background
        }

        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        }

        /**
         * Replaces every row with widgets for the given snapshot, in the order given.
         */
        public void refresh(List<SpawnTypeEntry> spawnTypes) {
            this.clearEntries();
            for (SpawnTypeEntry spawnType : spawnTypes) {
                this.addEntry(new SpawnTypeEntryWidget(spawnType));
            }
        }

        private class SpawnTypeEntryWidget extends ObjectSelectionList.Entry<SpawnTypeEntryWidget> {
            private final SpawnTypeEntry spawnType;
            private Checkbox checkbox;

            public SpawnTypeEntryWidget(SpawnTypeEntry spawnType) {
                this.spawnType = spawnType;
            }

            /**
             * Draws the enum name, then the description 10 px lower in grey.
             */
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.text(SpawnTypeDisableSelectScreen.this.font, spawnType.type.name(), this.getX() + 5, this.getY() + 2, 0xFFFFFFFF);
                graphics.text(SpawnTypeDisableSelectScreen.this.font, spawnType.description, this.getX() + 5, this.getY() + 12, 0xFFA0A0A0);

                // The checkbox is rebuilt every frame from spawnType.isSelected. That keeps it
                // matching the model, and the field holds the latest instance so clicks can be
                // routed to it.
                checkbox = Checkbox.builder(Component.empty(), SpawnTypeDisableSelectScreen.this.font)
                    .pos(this.getX() + this.getWidth() - 25 - 18, this.getY() + 2)
                    .selected(spawnType.isSelected)
                    .onValueChange((b, selected) -> {
                        spawnType.isSelected = selected;
                        SpawnTypeDisableSelectScreen.this.onSpawnTypeSelected(spawnType, spawnType.isSelected);
                    })
                    .build();

                checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            /**
             * Only clicks that hit the checkbox are handled. Other clicks return false, so
             * clicking the row itself does not select it in the list.
             */
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                // Re-issues the click with modifier flags 0 and doubleClick false. It is a no-op
                // until the row has been drawn once and the checkbox exists.
                if (checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) {
                    return true;
                }

                return false;
            }

            public Component getNarration() {
                return Component.literal(spawnType.description);
            }
        }
    }
}

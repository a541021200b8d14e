/*
 * Shows every registered item as a searchable, scrollable list and lets the user pick up to
 * maxSelectAmount ids, then hands them to a callback that returns the screen to show next. The
 * list is rebuilt from availableItems whenever the search text changes or the visible-toggle or
 * add button is used, filtered by id or translated name and sorted with selected items first. With
 * a cap of 1 each row acts as a button that replaces the selection and confirms at once. With a
 * larger cap each row draws a checkbox, a select-visible toggle and a manual id field appear, back
 * confirms and cancel returns to the parent without calling the callback.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ItemSelectScreen extends Screen {
    private final Screen parentScreen;
    /**
     * 1 switches to single-pick mode; any larger value enables checkboxes and caps how many ids
     * can be selected.
     */
    private final int maxSelectAmount;
    /**
     * Called only from confirmSelection with the final picks; the screen it returns is shown next.
     */
    private final Function<List<String>, Screen> onSelectCallback;

    private EditBox searchBox;
    private EditBox idField;
    private Button addButton;
    private ItemListWidget itemList;
    private Button selectVisibleButton;

    /**
     * Keeps insertion order and ignores duplicates; a preselected id absent from availableItems is
     * never listed but is still counted and returned.
     */
    private final Set<String> selectedItems = new LinkedHashSet<>();
    private final List<String> availableItems = new ArrayList<>();

    public ItemSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedItems, Function<List<String>, Screen> onSelectCallback) {
        super(Component.translatable("screen.easy_mob_spawn_control.item_select"));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onSelectCallback = onSelectCallback;
        // Copies the given ids, so the caller's set, possibly immutable, is never changed.
        if (selectedItems != null) this.selectedItems.addAll(selectedItems);
        // Loaded once per instance, so ids added by hand survive later runs of init.
        loadAvailableItems();
    }

    public ItemSelectScreen(Screen parentScreen, Function<List<String>, Screen> onSelectCallback) {
        this(parentScreen, Integer.MAX_VALUE, Set.of(), onSelectCallback);
    }

    @Override
    protected void init() {
        super.init();

        // The list must exist before refreshItemList runs, and refreshItemList also reads
        // searchBox, so both are built before the refresh at the end of init.
        itemList = new ItemListWidget(this);
        addRenderableWidget(itemList);

        // In multi mode the search box moves left to make room for the toggle button placed at
        // width / 2 + 60.
        searchBox = new EditBox(font, maxSelectAmount > 1 ? width / 2 - 145 : width / 2 - 100, 22, 200, 20, Component.empty());
        // Every keystroke rebuilds the list and scrolls back to the top.
        searchBox.setResponder(text -> refreshItemList());
        addRenderableWidget(searchBox);

        int bottomY = height - 25;

        if (maxSelectAmount > 1) {
            selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), button -> selectVisible())
                    .bounds(width / 2 + 60, 22, 90, 20).build();
            addRenderableWidget(selectVisibleButton);

            // Back passes the selection to the callback; cancel below drops it and returns to the
            // parent.
            addRenderableWidget(NavButton.back(5, bottomY, button -> confirmSelection()));
            addRenderableWidget(NavButton.cancel(70, bottomY, button -> Minecraft.getInstance().setScreenAndShow(parentScreen)));

            idField = new EditBox(font, width - 130, bottomY, 100, 20, Component.empty());
            addRenderableWidget(idField);
            addButton = Button.builder(Component.literal("+"), btn -> {
                String val = idField.getValue().trim();
                if (!val.isEmpty() && Identifier.tryParse(val) != null) {
                    // An id typed by hand is added to the list if it is not there, then selected.
                    // The cap can still prevent the selection. Text that is no valid id is not
                    // added, since every listed id is parsed when the list is refreshed.
                    if (!availableItems.contains(val)) availableItems.add(val);
                    onItemToggle(val, true);
                    idField.setValue("");
                    refreshItemList();
                }
            }).bounds(width - 25, bottomY, 20, 20).build();
            addRenderableWidget(addButton);

        } else {
            // In single mode back just returns to the parent; a selection is made only by clicking
            // a row.
            addRenderableWidget(NavButton.back(5, bottomY, button -> Minecraft.getInstance().setScreenAndShow(parentScreen)));
        }

        refreshItemList();
    }

    private void loadAvailableItems() {
        availableItems.clear();
        // Sorted by full id string, though getItemEntries sorts the shown rows again by display
        // name.
        BuiltInRegistries.ITEM.keySet().stream().map(Identifier::toString).sorted().forEach(availableItems::add);
    }

    private void refreshItemList() {
        // Resetting the scroll keeps a shorter filtered list from staying scrolled past its end.
        itemList.setScrollAmount(0);
        itemList.refresh(getItemEntries());
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // Null in single mode, where the toggle button is never built.
        if (selectVisibleButton == null) return;
        boolean allSelected = allVisibleSelected(getItemEntries());
        selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<ItemEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (ItemEntry entry : entries) ids.add(entry.id);
        return SelectScreenHelper.allVisibleSelected(ids, selectedItems);
    }

    private void selectVisible() {
        List<ItemEntry> entries = getItemEntries();
        // If every visible row is already selected the toggle clears them all; otherwise it adds
        // visible rows in list order until the cap is reached.
        boolean deselect = allVisibleSelected(entries);
        for (ItemEntry entry : entries) {
            if (deselect) {
                selectedItems.remove(entry.id);
                continue;
            }
            // The cap is checked for each row, so with cap 3 and one id selected only the next two
            // unselected rows get added.
            if (selectedItems.size() < maxSelectAmount) selectedItems.add(entry.id);
        }
        refreshItemList();
    }

    private List<ItemEntry> getItemEntries() {
        List<ItemEntry> entries = new ArrayList<>();
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);
        for (String itemId : availableItems) {
            // Parses and looks up every available id on each call, which is why the add button
            // accepts only text that Identifier.tryParse can read.
            String displayName = Component.translatable(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)).getDescriptionId()).getString();
            // An empty query matches everything; otherwise a substring of the id or the translated
            // name matches, so "bow" finds both "minecraft:bow" and "minecraft:crossbow".
            if (query.isEmpty() || itemId.toLowerCase().contains(query) || displayName.toLowerCase().contains(query)) {
                entries.add(new ItemEntry(displayName, itemId, selectedItems.contains(itemId)));
            }
        }
        // Selected items first, then by display name
        entries.sort((a, b) -> {
            if (a.isSelected != b.isSelected) return a.isSelected ? -1 : 1;
            return a.displayName.compareToIgnoreCase(b.displayName);
        });
        return entries;
    }

    private void confirmSelection() {
        // Passes a copy of the selection in insertion order, then shows whatever screen the
        // callback returns.
        Minecraft.getInstance().setScreenAndShow(onSelectCallback.apply(new ArrayList<>(selectedItems)));
    }

    /**
     * Called by row checkboxes and row clicks. In single mode it replaces the selection and
     * confirms at once; in multi mode an add beyond the cap is dropped. The list is not refreshed
     * here, so rows keep their order until the next refresh.
     */
    public void onItemToggle(String itemId, boolean selected) {
        if (selected) {
            if (maxSelectAmount == 1) {
                selectedItems.clear();
                selectedItems.add(itemId);
                confirmSelection();
                return;
            }
            if (selectedItems.size() < maxSelectAmount) selectedItems.add(itemId);
        } else {
            selectedItems.remove(itemId);
        }
        updateSelectVisibleButton();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        if (maxSelectAmount > 1) {
            // Shows how many ids are selected out of all available ones, beside the bottom
            // buttons.
            graphics.text(font, Component.translatable("screen.easy_mob_spawn_control.biome_select_count", selectedItems.size(), availableItems.size()), 110, height - 19, 0xFFA0A0A0);
        }
    }

    /**
     * Row data for one item; isSelected is mutable so a checkbox can update it without rebuilding
     * the list.
     */
    public static class ItemEntry {
        public final String displayName;
        public final String id;
        public boolean isSelected;
        public ItemEntry(String displayName, String id, boolean isSelected) {
            this.displayName = displayName;
            this.id = id;
            this.isSelected = isSelected;
        }
    }

    private class ItemListWidget extends ObjectSelectionList<ItemListWidget.ItemEntryWidget> {

        public ItemListWidget(ItemSelectScreen screen) {
            // Spans the screen width starting at y 48 below the search bar, leaves 37 px at the
            // bottom for the buttons and uses 25 px rows.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 25);
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {}

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {}

        public void refresh(List<ItemEntry> items) {
            // Each refresh replaces every row, so the old row widgets and their checkboxes are
            // dropped.
            clearEntries();
            items.forEach(it -> addEntry(new ItemEntryWidget(it)));
        }

        @Override
        public int getRowWidth() {return 280;}

        /**
         * Moves the scroll bar 15 px left of its default spot.
         */
        @Override
        protected int scrollBarX() {return super.scrollBarX() - 15;}

        private class ItemEntryWidget extends ObjectSelectionList.Entry<ItemListWidget.ItemEntryWidget> {
            private final ItemEntry item;
            private final ItemStack stack;
            private Checkbox checkbox;

            public ItemEntryWidget(ItemEntry item) {
                this.item = item;
                // The stack is built once per row and used only to draw the item icon.
                this.stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item.id)));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.fakeItem(stack, getX() + 5, getY() + 4);
                graphics.text(ItemSelectScreen.this.font, item.displayName, getX() + 25, getY() + 2, 0xFFFFFFFF);
                graphics.text(ItemSelectScreen.this.font, item.id, getX() + 25, getY() + 12, 0xFFA0A0A0);

                if (maxSelectAmount > 1) {
                    // The checkbox is rebuilt every frame at the row's current position with its
                    // state from item.isSelected; the last one built stays in checkbox for
                    // mouseClicked to use.
                    checkbox = Checkbox.builder(Component.empty(), ItemSelectScreen.this.font)
                            .pos(getX() + getWidth() - 35, getY() + 2)
                            .maxWidth(20)
                            .selected(item.isSelected)
                            .onValueChange((c, v) -> {
                                item.isSelected = v;
                                ItemSelectScreen.this.onItemToggle(item.id, item.isSelected);
                            }).build();
                    checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x(); double mouseY = event.y(); int button = event.button();
                // Forwards the click to the checkbox drawn last and stops here if it took the
                // click; before the first draw checkbox is still null.
                if (maxSelectAmount > 1 && checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) {
                    return true;
                }
                if (maxSelectAmount == 1) {
                    // Ignore clicks on the scroll bar area
                    if (mouseX > ItemListWidget.this.scrollBarX() - 5) return false;
                    // In single mode a click on a row selects that id and confirms immediately.
                    ItemSelectScreen.this.onItemToggle(item.id, true);
                    return true;
                }
                // In multi mode a click outside the checkbox is left unhandled.
                return false;
            }

            @Override
            public Component getNarration() {
                return Component.literal(item.displayName);
            }
        }
    }
}

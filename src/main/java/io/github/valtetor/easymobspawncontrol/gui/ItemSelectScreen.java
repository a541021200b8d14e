/*
 * Lets the player pick item ids from the full item registry, filtered by a search box, and passes
 * the chosen ids to a callback that returns the next screen to show. The sorted id list and the
 * selection set are filled in the constructor and live as long as the screen, so both survive init
 * running again. Each refresh turns them into ItemEntry rows and rebuilds the list widget. With a
 * limit above one, rows get checkboxes and a Confirm button sends the selection. With a limit of
 * one, clicking a row selects it and confirms at once. Checkboxes, row clicks and the + button all
 * change the selection through onItemToggle, which enforces the limit.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import java.util.ArrayList;
import java.util.HashSet;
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ItemSelectScreen extends Screen {
    private final Screen parentScreen;
    private final int maxSelectAmount;
    /**
     * Receives a list copy of the selected ids and returns the screen to switch to; the ids come
     * from a HashSet, so their order is not defined.
     */
    private final Function<List<String>, Screen> onSelectCallback;

    private EditBox searchBox;
    private EditBox idField;

    private Button addButton;

    private ItemListWidget itemList;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Ids currently chosen. It starts as a copy of the caller's set, so toggling here leaves the
     * passed-in set unchanged.
     */
    private final Set<String> selectedItems = new HashSet<>();
    /**
     * Every id the list can show: all registered item ids in sorted order, plus any ids typed in
     * through the + button, appended at the end.
     */
    private final List<String> availableItems = new ArrayList<>();

    public ItemSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedItems,
                            Function<List<String>, Screen> onSelectCallback) {
        super(Component.translatable("screen.easy_mob_spawn_control.item_select"));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onSelectCallback = onSelectCallback;
        // A null set is treated as no preselection.
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
        // Loaded here rather than in init, so ids added with + are kept when init runs again, for
        // example after a resize.
        loadAvailableItems();
    }

    public ItemSelectScreen(Screen parentScreen, Function<List<String>, Screen> onSelectCallback) {
        // Integer.MAX_VALUE acts as no limit, which also puts the screen in multi-select mode with
        // checkboxes and Confirm.
        this(parentScreen, Integer.MAX_VALUE, Set.of(), onSelectCallback);
    }

    @Override
    protected void init() {
        super.init();

        // item list
        itemList = new ItemListWidget(this);
        // Created first because the + button, the search responder and the refresh at the end of
        // init all go through refreshItemList, which uses itemList.
        this.addRenderableWidget(itemList);

        // buttons
        int bottomY = height - 25;

        // Limits above one get Confirm, Cancel, the id field and +; any other limit shows only
        // Cancel, and with a limit of one a row click confirms.
        if (maxSelectAmount > 1) {
            confirmButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.confirm"),
                            btn -> confirmSelection())
                    .bounds(width / 2 - 105, bottomY, 100, 20)
                    .build();
            this.addRenderableWidget(confirmButton);

            // Cancel returns to the parent without calling the callback, so the selection made
            // here is dropped.
            cancelButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.cancel"),
                            btn -> Minecraft.getInstance().setScreenAndShow(parentScreen))
                    .bounds(width / 2 + 5, bottomY, 100, 20)
                    .build();
            this.addRenderableWidget(cancelButton);

            idField = new EditBox(this.font, width - 130, bottomY, 100, 20, Component.empty());
            this.addRenderableWidget(idField);

            // A typed id that is not already listed is appended so it shows up as a row. Selecting
            // it still obeys the limit. Text that is no valid id is not taken.
            addButton = Button.builder(Component.literal("+"), (btn -> {
                String val = idField.getValue().trim();
                if (!val.isEmpty() && Identifier.tryParse(val) != null) {
                    if (!availableItems.contains(val)) {
                        availableItems.add(val);
                    }
                    onItemToggle(val, true);
                    idField.setValue("");
                    refreshItemList();
                }
            }))
                    .bounds(width - 25, bottomY, 20, 20)
                    .build();
            this.addRenderableWidget(addButton);

        } else {
            this.addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.cancel"),
                            btn -> Minecraft.getInstance().setScreenAndShow(parentScreen))
                    .bounds(width / 2 - 50, bottomY, 100, 20)
                    .build());
        }

        // search box
        searchBox = new EditBox(this.font, width / 2 - 100, 30, 200, 20, Component.empty());
        // Every keystroke rebuilds the filtered rows from scratch.
        searchBox.setResponder(text -> refreshItemList());
        this.addRenderableWidget(searchBox);

        // First fill of the list; it has to come after searchBox exists, since getItemEntries
        // reads its text.
        refreshItemList();
    }

    /**
     * Fills availableItems with every registered item id as text, such as "minecraft:stone", in
     * plain string order, so ids group by namespace.
     */
    private void loadAvailableItems() {
        availableItems.clear();
        BuiltInRegistries.ITEM.keySet().stream()
                .map(Identifier::toString)
                .sorted()
                .forEach(availableItems::add);
    }

    private void refreshItemList() {
        // Each new result list starts scrolled to its top.
        itemList.setScrollAmount(0);
        itemList.refresh(getItemEntries());
    }

    private List<ItemEntry> getItemEntries() {
        List<ItemEntry> entries = new ArrayList<>();
        // The query, id and name are all lower-cased with Locale.ROOT, so the match ignores case
        // the same way in every locale.
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);

        for (String itemId : availableItems) {
            String displayName = Component.translatable(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId))
                    .getDescriptionId()).getString();

            // An empty query keeps every id; otherwise the query must appear in the id or in the
            // translated name, e.g. "ston" matches minecraft:stone through its id.
            if (query.isEmpty()
                    || itemId.toLowerCase(Locale.ROOT).contains(query)
                    || displayName.toLowerCase(Locale.ROOT).contains(query)) {
                entries.add(new ItemEntry(displayName, itemId, selectedItems.contains(itemId)));
            }
        }

        // sort by isSelected then name
        entries.sort((a, b) -> {
            // For a selected Stone and an unselected Apple the order is Stone, Apple, even though
            // Apple comes first by name.
            if (a.isSelected != b.isSelected) {
                return a.isSelected ? -1 : 1;
            }
            return a.displayName.compareToIgnoreCase(b.displayName);
        });
        return entries;
    }

    private void confirmSelection() {
        // Hands over a fresh list copy of the selection and shows whatever screen the callback
        // returns.
        Minecraft.getInstance().setScreenAndShow(onSelectCallback.apply(new ArrayList<>(selectedItems)));
    }

    public void onItemToggle(String itemId, boolean selected) {
        if (selected) {
            // With a limit of one, the choice replaces any earlier one and is confirmed right
            // away, leaving this screen.
            if (maxSelectAmount == 1) {
                selectedItems.clear();
                selectedItems.add(itemId);
                confirmSelection();
                return;
            }
            // At the limit a new id is ignored; with a limit of 3 and 3 ids chosen, a fourth stays
            // unselected.
            if (selectedItems.size() < maxSelectAmount) {
                selectedItems.add(itemId);
            }
        }
        else {
            // Removing an id that is not selected changes nothing.
            selectedItems.remove(itemId);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        itemList.extractRenderState(graphics, mouseX, mouseY, partialTicks);

        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        searchBox.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    private class ItemListWidget extends ObjectSelectionList<ItemListWidget.ItemEntryWidget> {

        public ItemListWidget(ItemSelectScreen screen) {
            // Spans the screen width and starts at y 60, below the search box at y 30. Its height
            // leaves 60 pixels above and 40 below, e.g. 140 for a screen 240 high, and each row is
            // 25 pixels tall.
            super(Minecraft.getInstance(), screen.width, screen.height - 40 - 60, 60, 25);
        }

        /**
         * The empty overrides here and below draw no list background and no separator lines.
         */
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}

        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}

        /**
         * Replaces all rows with new row widgets for the given entries, keeping their order.
         */
        public void refresh(List<ItemEntry> items) {
            this.clearEntries();
            for (ItemEntry item : items) {
                this.addEntry(new ItemEntryWidget(item));
            }
        }

        @Override
        public int getRowWidth() {
            // Fixed row width in pixels; the checkbox is placed 35 pixels in from the row's right
            // edge.
            return 280;
        }

        @Override
        protected int scrollBarX() {
            // Puts the scrollbar 5 pixels further right than the list's default.
            return super.scrollBarX() + 5;
        }

        private class ItemEntryWidget extends Entry<ItemEntryWidget> {
            private final ItemEntry item;
            /**
             * Built once per row from the id, so drawing the icon needs no registry lookup each
             * frame.
             */
            private final ItemStack stack;
            /**
             * Set on each draw in multi-select mode and kept so mouseClicked can pass clicks to
             * it; it stays null until the row has been drawn once.
             */
            private Checkbox checkbox;

            public ItemEntryWidget(ItemEntry item) {
                this.item = item;
                this.stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item.id)));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTicks) {
                int top = getY(), left = getX(), width = getWidth();
                // item icon
                graphics.fakeItem(stack, left + 5, top + 4);

                // item name
                graphics.text(font, item.displayName, left + 25, top + 2, 0xFFFFFFFF);

                // item id
                graphics.text(font, item.id, left + 25, top + 12, 0xFFA0A0A0);

                // render checkbox
                if (maxSelectAmount > 1) {
                    // The checkbox is rebuilt on every draw from item.isSelected, so it always
                    // shows the row's current flag.
                    checkbox = Checkbox.builder(Component.empty(), ItemSelectScreen.this.font).pos(left + width - 35, top + 2)
                            .selected(item.isSelected).onValueChange((box, selected) -> {
                            // The row's flag follows the selection, so a check refused at the limit
                            // is undone. The list is not re-sorted until the next refresh, so a
                            // newly checked row stays where it is.
                            onItemToggle(item.id, selected);
                            item.isSelected = selectedItems.contains(item.id);
                    }).build();
                    checkbox.extractRenderState(graphics, mouseX, mouseY, partialTicks);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                if (maxSelectAmount > 1) {
                    // In multi-select mode, only a click that the checkbox takes counts as handled
                    // here.
                    if (checkbox != null && checkbox.mouseClicked(event, doubleClick)) {
                        return true;
                    }
                }
                // In single-select mode, any click on the row picks that item and confirms,
                // leaving the screen.
                if (maxSelectAmount == 1) {
                    onItemToggle(item.id, true);
                    return true;
                }
                return false;
            }

            /**
             * Narration reads out the translated item name.
             */
            @Override public Component getNarration() { return Component.literal(item.displayName); }
        }
    }

    /**
     * Row data: translated name, registry id and selection flag. The flag can change so a checkbox
     * can update it without the list being rebuilt.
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
}

package io.github.valtetor.easymobspawncontrol.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Picker over every registered item id. The chosen ids go to onSelectCallback, whose return value
 * is the next screen to show.
 */
@OnlyIn(Dist.CLIENT)
public class ItemSelectScreen extends Screen {
    private final Screen parentScreen;
    private final int maxSelectAmount;
    private final Function<List<String>, Screen> onSelectCallback;

    private EditBox searchBox;
    private EditBox idField;

    private Button addButton;

    private ItemListWidget itemList;
    private Button confirmButton;
    private Button cancelButton;
    private final Set<String> selectedItems = new HashSet<>();
    private final List<String> availableItems = new ArrayList<>();

    public ItemSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedItems,
                            Function<List<String>, Screen> onSelectCallback) {
        super(Component.m_237115_("screen.easy_mob_spawn_control.item_select"));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onSelectCallback = onSelectCallback;
        // A null set starts empty. The given ids are copied into this screen's own set, so later
        // changes by the caller don't affect it.
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
        loadAvailableItems();
    }

    /**
     * Unlimited selection, starting with nothing selected.
     */
    public ItemSelectScreen(Screen parentScreen, Function<List<String>, Screen> onSelectCallback) {
        this(parentScreen, Integer.MAX_VALUE, Set.of(), onSelectCallback);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // item list
        itemList = new ItemListWidget(this);
        this.m_142416_(itemList);

        // buttons
        int bottomY = f_96544_ - 25;

        // With more than one allowed, rows get checkboxes, a confirm button and a manual id field.
        // With exactly one, clicking a row picks it and confirms at once. With zero or less, rows
        // ignore clicks and only cancel is offered.
        if (maxSelectAmount > 1) {
            confirmButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.confirm"),
                            btn -> confirmSelection())
                    .m_252987_(f_96543_ / 2 - 105, bottomY, 100, 20)
                    .m_253136_();
            this.m_142416_(confirmButton);

            cancelButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.cancel"),
                            btn -> Minecraft.m_91087_().m_91152_(parentScreen))
                    .m_252987_(f_96543_ / 2 + 5, bottomY, 100, 20)
                    .m_253136_();
            this.m_142416_(cancelButton);

            idField = new EditBox(this.f_96547_, f_96543_ - 130, bottomY, 100, 20, Component.m_237119_());
            this.m_142416_(idField);

            // A typed id that is not already listed is appended so it shows up as a row. Selecting
            // it still obeys the limit.
            addButton = Button.m_253074_(Component.m_237113_("+"), (btn -> {
                String val = idField.m_94155_().trim();
                if (!val.isEmpty()) {
                    if (!availableItems.contains(val)) {
                        availableItems.add(val);
                    }
                    onItemToggle(val, true);
                    idField.m_94144_("");
                    refreshItemList();
                }
            }))
                    .m_252987_(f_96543_ - 25, bottomY, 20, 20)
                    .m_253136_();
            this.m_142416_(addButton);

        } else {
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.cancel"),
                            btn -> Minecraft.m_91087_().m_91152_(parentScreen))
                    .m_252987_(f_96543_ / 2 - 50, bottomY, 100, 20)
                    .m_253136_());
        }

        // search box
        searchBox = new EditBox(this.f_96547_, f_96543_ / 2 - 100, 30, 200, 20, Component.m_237119_());
        searchBox.m_94151_(text -> refreshItemList());
        this.m_142416_(searchBox);

        // Runs only after the search box exists, because building entries reads its text.
        refreshItemList();
    }

    /**
     * Sorted by the full id string, e.g. "minecraft:apple" before "minecraft:stone".
     */
    private void loadAvailableItems() {
        availableItems.clear();
        BuiltInRegistries.f_257033_.m_6566_().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .forEach(availableItems::add);
    }

    /**
     * Rebuilds every row from the current search text and selection. The search box calls this on
     * each change.
     */
    private void refreshItemList() {
        itemList.m_93410_(0);
        itemList.refresh(getItemEntries());
    }

    /**
     * An empty query keeps every id. Otherwise either the id or the display name must contain the
     * query.
     */
    private List<ItemEntry> getItemEntries() {
        List<ItemEntry> entries = new ArrayList<>();
        String query = searchBox.m_94155_().toLowerCase(Locale.ROOT);

        for (String itemId : availableItems) {
            String displayName = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(itemId))
                    .m_41466_().getString();

            if (query.isEmpty()
                    || itemId.toLowerCase().contains(query)
                    || displayName.toLowerCase().contains(query)) {
                entries.add(new ItemEntry(displayName, itemId, selectedItems.contains(itemId)));
            }
        }

        // sort by isSelected then name
        entries.sort((a, b) -> {
            if (a.isSelected != b.isSelected) {
                return a.isSelected ? -1 : 1;
            }
            // List.sort is stable, so rows with equal names keep the order of availableItems.
            return a.displayName.compareToIgnoreCase(b.displayName);
        });
        return entries;
    }

    /**
     * The callback receives a fresh list of the selection, in no fixed order since it comes from a
     * HashSet.
     */
    private void confirmSelection() {
        Minecraft.m_91087_().m_91152_(onSelectCallback.apply(new ArrayList<>(selectedItems)));
    }

    /**
     * With a limit of one, the new id replaces the selection and the screen confirms immediately.
     * Otherwise ids are added only while under the limit. Deselecting an absent id does nothing.
     */
    public void onItemToggle(String itemId, boolean selected) {
        if (selected) {
            if (maxSelectAmount == 1) {
                selectedItems.clear();
                selectedItems.add(itemId);
                confirmSelection();
                return;
            }
            // Selections past maxSelectAmount are dropped without notice.
            if (selectedItems.size() < maxSelectAmount) {
                selectedItems.add(itemId);
            }
        }
        else {
            selectedItems.remove(itemId);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        itemList.m_88315_(graphics, mouseX, mouseY, partialTicks);

        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        searchBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    private class ItemListWidget extends ObjectSelectionList<ItemListWidget.ItemEntryWidget> {

        public ItemListWidget(ItemSelectScreen screen) {
            // The list runs from y 60, below the search box at 30 to 50, down to 40 above the
            // bottom edge. That leaves room for the buttons at height - 25. Rows are 25 high,
            // fitting the icon and two text lines.
            super(screen.getMinecraft(), screen.f_96543_, screen.f_96544_, 60, screen.f_96544_ - 40, 25);
            this.m_93488_(false);
            this.m_93496_(false);
        }

        /**
         * Clears existing rows, then adds the entries in the order given, so the sort from
         * getItemEntries is kept.
         */
        public void refresh(List<ItemEntry> items) {
            this.m_93516_();
            for (ItemEntry item : items) {
                this.m_7085_(new ItemEntryWidget(item));
            }
        }

        @Override
        public int m_5759_() {
            return 280;
        }

        @Override
        protected int m_5756_() {
            return super.m_5756_() + 5;
        }

        private class ItemEntryWidget extends Entry<ItemEntryWidget> {
            private final ItemEntry item;
            private final ItemStack stack;
            private Checkbox checkbox;

            public ItemEntryWidget(ItemEntry item) {
                this.item = item;
                // The stack is built once per row rather than on every frame.
                this.stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(item.id)));
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovered, float partialTicks) {
                // item icon
                graphics.m_280203_(stack, left + 5, top + 4);

                // item name
                graphics.m_280488_(f_96547_, item.displayName, left + 25, top + 2, 0xFFFFFF);

                // item id
                graphics.m_280488_(f_96547_, item.id, left + 25, top + 12, 0xA0A0A0);

                // render checkbox
                if (maxSelectAmount > 1) {
                    // The checkbox is recreated each frame at the row's current position. Clicks
                    // are therefore tested against where the row was last drawn.
                    checkbox = new Checkbox(left + width - 35, top + 2, 20, 20, Component.m_237119_(),
                            item.isSelected, false) {
                        @Override
                        public void m_5691_() {
                            super.m_5691_();
                            // The row's flag follows the checkbox. The list is not re-sorted until
                            // the next refresh, so a newly checked row stays where it is.
                            item.isSelected = this.m_93840_();
                            onItemToggle(item.id, item.isSelected);
                        }
                    };
                    checkbox.m_88315_(graphics, mouseX, mouseY, partialTicks);
                }
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                if (maxSelectAmount > 1) {
                    // The checkbox stays null until the row has been drawn once, so an undrawn row
                    // cannot be toggled.
                    if (checkbox != null && checkbox.m_6375_(mouseX, mouseY, button)) {
                        return true;
                    }
                }
                if (maxSelectAmount == 1) {
                    onItemToggle(item.id, true);
                    return true;
                }
                return false;
            }

            @Override public Component m_142172_() { return Component.m_237113_(item.displayName); }
        }
    }

    /**
     * Per-row data. isSelected mirrors this row's checkbox, while selectedItems holds the
     * selection that is confirmed.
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

/*
 * Picker for a fixed list of Option values, shown as a searchable scroll list. Clicking a row
 * passes that option's id to onSelect and then shows the parent screen. Back and Escape return
 * without calling onSelect. The options are copied at construction. On each search keystroke the
 * list is rebuilt from that copy, matching the trimmed, lower-cased query against each option's
 * id, label and description.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Simple in-GUI picker for a fixed list of string values. Hands the chosen value to a callback
 * and then returns to the parent screen.
 */
public final class ValueSelectScreen extends Screen {
    /** A selectable value: a stable {@code id}, a display {@code label} and a {@code description}
     *  (which defaults to the id). */
    public record Option(String id, String label, String description) {
        /**
         * The description defaults to the id, so the grey second line is hidden only when the
         * label also equals the id.
         */
        public Option(String id, String label) {
            this(id, label, id);
        }
    }

    private final Screen parent;
    private final List<Option> options;
    private final Consumer<String> onSelect;

    private EditBox searchBox;
    private ValueList list;

    public ValueSelectScreen(Screen parent, Component title, List<Option> options, Consumer<String> onSelect) {
        super(title);
        this.parent = parent;
        // Copied, so later changes to the caller's list do not reach the picker.
        this.options = new ArrayList<>(options);
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        super.init();
        searchBox = new EditBox(font, width / 2 - 100, 22, 200, 20, Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        // The null check covers a responder call on the first init before the list exists.
        searchBox.setResponder(text -> {
            if (list != null) {
                list.refresh();
            }
        });
        addRenderableWidget(searchBox);

        // The list starts below the search box at y 48, is height minus 85 tall, and has 24-pixel
        // rows.
        list = new ValueList(minecraft, width, height - 85, 48);
        addRenderableWidget(list);

        addRenderableWidget(NavButton.back(5, height - 25, b -> back()));
        list.refresh();
    }

    private void back() {
        // Returns to parent only when the screen has a client reference; otherwise it does
        // nothing.
        if (minecraft != null) {
            minecraft.setScreenAndShow(parent);
        }
    }

    @Override
    public void onClose() {
        back();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
    }

    private final class ValueList extends ObjectSelectionList<ValueList.ValueEntry> {
        private ValueList(Minecraft minecraft, int width, int height, int top) {
            super(minecraft, width, height, top, 24);
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
            // No-op
        }

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
            // No-op
        }

        @Override
        public int getRowWidth() {
            // Rows have a fixed width of 280 pixels whatever the screen width, and the scrollbar
            // is pulled 15 pixels left of its default position.
            return 280;
        }

        @Override
        protected int scrollBarX() {
            return super.scrollBarX() - 15;
        }

        private void refresh() {
            clearEntries();
            setScrollAmount(0);
            // A missing search box counts as an empty query, so every option is listed.
            String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
            for (Option option : options) {
                // Options keep their given order. A query of "stone" keeps an option whose label
                // is "Cobblestone", whatever its id.
                if (query.isEmpty()
                        || option.id.toLowerCase(Locale.ROOT).contains(query)
                        || option.label.toLowerCase(Locale.ROOT).contains(query)
                        || option.description.toLowerCase(Locale.ROOT).contains(query)) {
                    addEntry(new ValueEntry(option));
                }
            }
        }

        private final class ValueEntry extends ObjectSelectionList.Entry<ValueEntry> {
            private final Option option;

            private ValueEntry(Option option) {
                this.option = option;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
                graphics.text(font, Component.literal(option.label), getX() + 5, getY() + 2, 0xFFFFFFFF);
                // The second line is drawn only when the description is non-empty and differs from
                // the label, which avoids printing the same text twice.
                if (option.description != null && !option.description.isEmpty() && !option.label.equals(option.description)) {
                    graphics.text(font, Component.literal(option.description), getX() + 5, getY() + 12, 0xFFA0A0A0);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                // Keep the scrollbar area inert.
                if (mouseX > scrollBarX() - 5) {
                    return false;
                }
                // The callback gets the id, not the label, and runs before the parent screen is
                // shown again.
                onSelect.accept(option.id);
                Minecraft.getInstance().setScreenAndShow(parent);
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(option.label);
            }
        }
    }
}

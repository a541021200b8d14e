/*
 * Lets the user choose a set of dimension ids and passes it to onConfirm when Back is pressed;
 * Cancel and onClose return to the parent without calling it. The constructor cleans up the
 * initial set, and loadOptions builds the option list once: "*" first, then the vanilla ids and,
 * when a level is loaded, the client's dimension registry keys. Each list refresh filters those
 * options by the search text. Row checkboxes read the shared selected set every frame and change
 * it through toggle, which keeps "*" apart from every other id.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Generic dimension picker for rule gate configuration.
 *
 * Supports searchable checklists with a "*" (wildcard) option that clears all
 * other selections.
 */
public final class DimensionSelectScreen extends Screen {
    private final Screen parent;
    /**
     * Invariant: the set is either exactly {"*"} or holds no "*". It may be empty.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * May be null; confirm checks for that before calling it.
     */
    private final Consumer<Set<String>> onConfirm;

    private record Option(String id, String label) {}

    /**
     * Filled once in the constructor and not rebuilt by init, so a resize keeps the same options.
     */
    private final List<Option> options = new ArrayList<>();

    private EditBox searchBox;
    private DimensionList list;

    public DimensionSelectScreen(Screen parent, Set<String> initial, Consumer<Set<String>> onConfirm) {
        super(Component.translatable("screen.easy_mob_spawn_control.gates.select_dimensions"));
        this.parent = parent;
        this.onConfirm = onConfirm;
        // A null initial set gives an empty selection. Null or blank ids are skipped, and the rest
        // are trimmed, so " minecraft:the_end " becomes "minecraft:the_end".
        if (initial != null) {
            for (String id : initial) {
                if (id != null && !id.isBlank()) {
                    this.selected.add(id.trim());
                }
            }
        }
        // The wildcard wins over everything else, so {"minecraft:overworld", "*"} becomes {"*"}.
        if (selected.contains("*")) {
            selected.clear();
            selected.add("*");
        }
        loadOptions();
    }

    private void loadOptions() {
        options.clear();
        // The wildcard label is resolved to a plain string here, at load time, and is not updated
        // after that.
        options.add(new Option(
                "*",
                Component.translatable("screen.easy_mob_spawn_control.gates.all_dimensions").getString()));

        // The linked set puts the vanilla ids first in a fixed order and drops registry keys that
        // repeat them. The other keys follow in sorted string order.
        Set<String> ids = new LinkedHashSet<>();
        // Always include the vanilla dimensions.
        ids.add("minecraft:overworld");
        ids.add("minecraft:the_nether");
        ids.add("minecraft:the_end");

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            minecraft.level.registryAccess().lookupOrThrow(Registries.DIMENSION)
                    .keySet()
                    .stream()
                    .map(Identifier::toString)
                    .sorted()
                    .forEach(ids::add);
        }

        for (String id : ids) {
            // Each dimension's label equals its id, so extractContent draws the id only once for
            // these rows.
            options.add(new Option(id, id));
        }
    }

    @Override
    protected void init() {
        super.init();

        this.searchBox = new EditBox(this.font, this.width / 2 - 100, 22, 200, 20,
                Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        this.searchBox.setResponder(text -> {
            // The search box is created before the list, so a responder call before the list
            // exists is skipped.
            if (this.list != null) {
                this.list.refresh();
            }
        });
        this.addRenderableWidget(this.searchBox);

        // The height of height - 85 leaves the 48-pixel top area and 37 pixels at the bottom for
        // the buttons. Rows are 24 pixels tall.
        this.list = new DimensionList(this.minecraft, this.width, this.height - 85, 48);
        this.addRenderableWidget(this.list);

        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> confirm()));
        this.addRenderableWidget(NavButton.cancel(70, this.height - 25, b -> cancel()));

        // The list is filled only after both widgets exist. A resize creates a new, empty search
        // box, which clears the filter.
        this.list.refresh();
    }

    /**
     * Checking "*" clears every other id, and checking any other id removes "*". Unchecking
     * removes only that id. For example, {"*"} followed by checking minecraft:overworld gives
     * {"minecraft:overworld"}.
     */
    private void toggle(String id, boolean value) {
        if (value) {
            if ("*".equals(id)) {
                selected.clear();
                selected.add("*");
            } else {
                selected.remove("*");
                selected.add(id);
            }
        } else {
            selected.remove(id);
        }
    }

    private void confirm() {
        if (onConfirm != null) {
            // Passes a copy, so later edits to selected do not reach the receiver.
            onConfirm.accept(new LinkedHashSet<>(selected));
        }
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    private void cancel() {
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    @Override
    public void onClose() {
        cancel();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1);
    }

    private final class DimensionList extends ObjectSelectionList<DimensionList.DimensionEntry> {
        private DimensionList(Minecraft minecraft, int width, int height, int top) {
            super(minecraft, width, height, top, 24);
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {}

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {}

        @Override
        public int getRowWidth() {
            return 280;
        }

        @Override
        protected int scrollBarX() {
            // Moves the scrollbar 15 pixels left of its default position.
            return super.scrollBarX() - 15;
        }

        private void refresh() {
            this.clearEntries();
            this.setScrollAmount(0.0);
            // The query is trimmed and lower-cased. A row is kept if the query appears in its id
            // or its label, so the "*" row can be found through its translated label.
            String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
            for (Option option : options) {
                if (!query.isEmpty() && !option.id.toLowerCase(Locale.ROOT).contains(query)
                        && !option.label.toLowerCase(Locale.ROOT).contains(query)) {
                    continue;
                }
                this.addEntry(new DimensionEntry(option));
            }
        }

        private final class DimensionEntry extends ObjectSelectionList.Entry<DimensionEntry> {
            private final Option option;
            private Checkbox checkbox;

            private DimensionEntry(Option option) {
                this.option = option;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Selection is read from the shared set every frame, so a change toggle makes to
                // one row shows on the other rows in the next frame.
                boolean isSelected = DimensionSelectScreen.this.selected.contains(option.id);
                graphics.text(DimensionSelectScreen.this.font, Component.literal(option.label), this.getX() + 5, this.getY() + 2, -1);
                // The grey id line appears only when the label differs from the id, which among
                // these options is only the "*" row.
                if (!option.label.equals(option.id)) {
                    graphics.text(DimensionSelectScreen.this.font, Component.literal(option.id), this.getX() + 5, this.getY() + 12, 0xFFA0A0A0);
                }

                this.checkbox = Checkbox.builder(Component.empty(), DimensionSelectScreen.this.font)
                        .pos(this.getX() + this.getWidth() - 25 - 18, this.getY() + 2)
                        .selected(isSelected)
                        .onValueChange((box, value) -> DimensionSelectScreen.this.toggle(option.id, value))
                        .build();
                this.checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();
                if (this.checkbox != null) {
                    MouseButtonEvent checkboxEvent = new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0));
                    // Unlike the ban screen, this forwards the real doubleClick flag to the
                    // checkbox.
                    if (this.checkbox.mouseClicked(checkboxEvent, doubleClick)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Component getNarration() {
                return Component.literal(option.label);
            }
        }
    }
}

/*
 * Lists the stored spawn variants and lets the player create, edit or delete them, in one of two
 * modes. In management mode, built from a SpawnControlScreen, rows are highlighted only for edit
 * and delete. In selection mode, built with a mob id and a callback, the player also picks one
 * variant or the global entry. That choice is kept in selectedVariantId, with "" meaning global,
 * and is passed to onSelect when the screen leaves through back, close or a row's select button.
 * selectedId tracks the highlighted row that edit and delete act on. VariantList.refresh
 * re-derives the rows from the data and drops either id once its variant no longer exists.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;
import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class SpawnVariantsScreen extends Screen {
    private final Screen parent;
    private final PreviewDataManager data;
    /**
     * Fixed at construction. It switches the global row, the per-row select buttons, mob filtering
     * and the callback on or off.
     */
    private final boolean selectionMode;
    private final String mobId;
    private final Consumer<String> onSelect;

    private EditBox searchBox;
    private VariantList list;
    private Button editButton;
    private Button deleteButton;
    /**
     * Id of the highlighted row for edit and delete. It is null when nothing or the global row is
     * highlighted.
     */
    private String selectedId;
    /**
     * Variant chosen in selection mode, where "" stands for the global entry. It stays "" in
     * management mode.
     */
    private String selectedVariantId = "";

    public SpawnVariantsScreen(SpawnControlScreen parent) {
        super(Component.translatable("screen.easy_mob_spawn_control.variants.title"));
        this.parent = parent;
        this.data = parent.previewData();
        this.selectionMode = false;
        this.mobId = null;
        this.onSelect = null;
    }

    public SpawnVariantsScreen(Screen parent,
                               PreviewDataManager data,
                               String mobId,
                               String initialVariant,
                               Consumer<String> onSelect) {
        super(Component.translatable("screen.easy_mob_spawn_control.variants.title"));
        this.parent = parent;
        this.data = data;
        this.selectionMode = true;
        this.mobId = mobId;
        // A null initial choice is treated as global.
        this.selectedVariantId = initialVariant == null ? "" : initialVariant;
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        super.init();
        searchBox = new EditBox(
            this.font, 15, 22, 180, 20,
            Component.translatable("gui.easy_mob_spawn_control.search_placeholder")
        );
        // The list is created after the search box, so the responder skips the refresh until the
        // list exists.
        searchBox.setResponder(text -> {
            if (list != null) list.refresh();
        });
        this.addRenderableWidget(searchBox);

        list = new VariantList(Minecraft.getInstance(), this.width, this.height - 85, 48);
        this.addRenderableWidget(list);

        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> confirmAndBack()));
        this.addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"), b -> newVariant())
            .bounds(110, this.height - 25, 90, 20)
            .build());
        editButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit"), b -> editVariant())
            .bounds(205, this.height - 25, 90, 20)
            .build();
        this.addRenderableWidget(editButton);
        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b -> deleteSelected())
            .bounds(300, this.height - 25, 90, 20)
            .build();
        this.addRenderableWidget(deleteButton);
        list.refresh();
        updateButtons();
    }

    private void newVariant() {
        // In selection mode the new variant is pre-scoped to this mob, and once saved it becomes
        // both the highlighted row and the chosen variant.
        Minecraft.getInstance().setScreenAndShow(new SpawnVariantEditScreen(this, data, null, selectionMode ? mobId : null, id -> {
            selectedId = id;
            if (selectionMode) selectedVariantId = id;
            if (list != null) list.refresh();
        }));
    }

    private void editVariant() {
        SpawnVariant variant = data.spawnVariants.get(selectedId);
        if (variant == null) return;
        // The id is captured before editing because the edit screen can rename the variant. If the
        // variant being edited was the chosen one, the choice follows the new id.
        String oldId = variant.id;
        Minecraft.getInstance().setScreenAndShow(new SpawnVariantEditScreen(this, data, variant, selectionMode ? mobId : null, id -> {
            if (selectionMode && oldId.equals(selectedVariantId)) selectedVariantId = id;
            selectedId = id;
            if (list != null) list.refresh();
        }));
    }

    private void deleteSelected() {
        if (selectedId == null) return;
        data.removeVariant(selectedId);
        // Deleting the chosen variant resets the choice to global, so the callback never receives
        // a removed id.
        if (selectedId.equals(selectedVariantId)) selectedVariantId = "";
        selectedId = null;
        list.refresh();
        updateButtons();
    }

    private void confirmAndBack() {
        // The callback fires only in selection mode. The parent screen is shown either way.
        if (selectionMode && onSelect != null) onSelect.accept(selectedVariantId);
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    /**
     * Edit and delete work only with a highlighted variant. The null checks allow this to run
     * before init has created the buttons.
     */
    private void updateButtons() {
        boolean selected = selectedId != null;
        if (editButton != null) editButton.active = selected;
        if (deleteButton != null) deleteButton.active = selected;
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, also commits the selection, just like the back button.
        confirmAndBack();
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // The rows are rebuilt after a resize.
        if (list != null) list.refresh();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
    }

    /**
     * Builds the one-line description that is shown under each row and also searched. A missing
     * conditions list counts as 0. A null or blank mob means all mobs. Missing or empty
     * dimensions, or any list containing "*", reads as all dimensions, while a list such as
     * [minecraft:overworld, minecraft:the_nether] becomes "minecraft:overworld,
     * minecraft:the_nether".
     */
    private String summary(SpawnVariant variant) {
        int conditions = variant.conditions == null ? 0 : variant.conditions.size();
        String scope = variant.mob == null || variant.mob.isBlank()
            ? Component.translatable("screen.easy_mob_spawn_control.variants.all_mobs").getString()
            : variant.mob;
        String dimensions = variant.dimensions == null || variant.dimensions.isEmpty() || variant.dimensions.contains("*")
            ? Component.translatable("screen.easy_mob_spawn_control.gates.all_dimensions").getString()
            : String.join(", ", variant.dimensions);
        return Component.translatable("screen.easy_mob_spawn_control.variants.summary", scope, dimensions, variant.priority, conditions).getString();
    }

    private final class VariantList extends ObjectSelectionList<VariantList.VariantEntry> {
        private VariantList(Minecraft minecraft, int width, int height, int top) {
            // Rows are 30 px tall.
            super(minecraft, width, height, top, 30);
        }

        protected void extractListBackground(GuiGraphicsExtractor graphics) {
        }

        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        }

        public int getRowWidth() {
            return this.width;
        }

        @Override
        protected int scrollBarX() {
            return this.width - 10;
        }

        /**
         * Rebuilds all rows from the data, sorted by id ignoring case, and resets the scroll
         * position.
         */
        private void refresh() {
            clearEntries();
            setScrollAmount(0.0);
            // The global pseudo-row has a null variant and is always first in selection mode,
            // whatever the search query.
            if (selectionMode) addEntry(new VariantEntry(this, null));
            String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
            List<SpawnVariant> variants = data.spawnVariants.values().stream()
                .sorted((a, b) -> a.id.compareToIgnoreCase(b.id))
                .toList();
            for (SpawnVariant variant : variants) {
                // In selection mode, a variant scoped to a different mob is hidden unless the data
                // reports it assigned to this mob. Variants with no mob scope are always shown.
                if (selectionMode && mobId != null
                    && variant.mob != null && !variant.mob.isBlank()
                    && !variant.mob.equals(mobId)
                    && !data.isVariantAssignedToMob(mobId, variant.id)) {
                    continue;
                }
                // The trimmed, lowercased query must appear in either the id or the summary text.
                if (!query.isEmpty()
                    && !variant.id.toLowerCase(Locale.ROOT).contains(query)
                    && !summary(variant).toLowerCase(Locale.ROOT).contains(query)) {
                    continue;
                }
                addEntry(new VariantEntry(this, variant));
            }
            // Clears stale ids whose variants have disappeared, for example after a delete.
            if (selectedId != null && !data.spawnVariants.containsKey(selectedId)) selectedId = null;
            if (!selectedVariantId.isEmpty() && !data.spawnVariants.containsKey(selectedVariantId)) selectedVariantId = "";
            updateButtons();
        }

        private final class VariantEntry extends ObjectSelectionList.Entry<VariantEntry> {
            private final VariantList list;
            private final SpawnVariant variant;
            private Button selectButton;

            private VariantEntry(VariantList list, SpawnVariant variant) {
                this.list = list;
                this.variant = variant;
            }

            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
                // A null variant marks the global row.
                boolean global = variant == null;
                boolean selected = !global && selectedId != null && selectedId.equals(variant.id);
                // Checked means this row is the chosen variant; the global row is checked when the
                // choice is "".
                boolean checked = global ? selectedVariantId.isEmpty() : selectedVariantId.equals(variant.id);
                // A translucent fill marks the highlighted row. The name is drawn yellow when the
                // row is highlighted or chosen.
                if (selected) graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth() - 4, this.getY() + 30, 0x70408071);
                String name = global ? Component.translatable("gui.easy_mob_spawn_control.global").getString() : variant.id;
                graphics.text(SpawnVariantsScreen.this.font, Component.literal(name), this.getX() + 5, this.getY() + 4,
                    checked ? 0xFFFFFF00 : selected ? 0xFFFFFF00 : 0xFFFFFFFF);
                if (!global) {
                    graphics.text(SpawnVariantsScreen.this.font, Component.literal(summary(variant)), this.getX() + 5, this.getY() + 16, 0xFFA0A0A0);
                }
                if (selectionMode) {
                    // The select button is rebuilt every frame at the row's current position.
                    // Pressing it commits this row as the choice and leaves the screen at once.
                    selectButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.select"), b -> {
                        selectedVariantId = global ? "" : variant.id;
                        confirmAndBack();
                    }).bounds(this.getX() + this.getWidth() - 80, this.getY() + 6, 70, 18).build();
                    selectButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                if (selectButton != null && selectButton.mouseClicked(event, doubleClick)) return true;
                // Clicks within 5 px of the scrollbar's x or to its right are left to the list, so
                // they do not change the highlight.
                if (event.x() > VariantList.this.scrollBarX() - 5) return false;
                // Highlighting the global row sets selectedId to null, which disables edit and
                // delete.
                selectedId = variant == null ? null : variant.id;
                updateButtons();
                return true;
            }

            public Component getNarration() {
                return Component.literal(variant == null
                    ? Component.translatable("gui.easy_mob_spawn_control.global").getString()
                    : variant.id);
            }
        }
    }
}

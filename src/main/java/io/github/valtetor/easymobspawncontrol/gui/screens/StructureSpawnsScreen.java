/*
 * Lists the structure spawn entries kept in the parent SpawnControlScreen's preview maps, with
 * search, create, edit and delete, plus an assign step in the unfiltered view. Three public
 * constructors lead into one private constructor, which sets up plain browsing, browsing for one
 * mob, or selection mode. In selection mode, row checkboxes build selectedSpawns, and Back hands a
 * copy of that set to onConfirm. StructureSpawnEditScreen reports back through afterEdit,
 * afterRename and markCreated, so the highlighted row, the checked set and the created set follow
 * edits and renames. Cancelling a selection removes the entries created during this visit. The
 * inner scroll panel rebuilds its rows from visibleGroupIds on each search keystroke and after
 * changes, and its rows read and write this screen's state directly.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;

public class StructureSpawnsScreen extends Screen {
    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
    /**
     * Set only when mobId names a registered entity type; while null, rows never draw the red
     * category-mismatch id.
     */
    private net.minecraft.world.entity.MobCategory mobCategory;
    /**
     * True only through the four-argument public constructor; it turns on checkboxes, the Cancel
     * button, created-spawn tracking and the onConfirm call on Back.
     */
    private final boolean selectionMode;
    private final Consumer<Set<String>> onConfirm;
    /**
     * Checked entries in selection mode. Insertion order is kept, so onConfirm receives ids in the
     * order they were checked.
     */
    private final Set<String> selectedSpawns = new java.util.LinkedHashSet<>();
    /**
     * Entries created through markCreated during this visit in selection mode; cancelSelection
     * deletes them again.
     */
    private final Set<String> createdSpawns = new java.util.LinkedHashSet<>();
    private net.minecraft.client.gui.components.EditBox searchBox;
    private net.minecraft.client.gui.components.Button backButton;
    private net.minecraft.client.gui.components.Button confirmButton;
    private net.minecraft.client.gui.components.Button newButton;
    private net.minecraft.client.gui.components.Button editButton;
    private net.minecraft.client.gui.components.Button deleteButton;
    private net.minecraft.client.gui.components.Button assignButton;
    private StructureSpawnScrollPanel spawnPanel;

    /**
     * The highlighted row. Null means no row, and init and deleteSelected then disable Edit and
     * Delete.
     */
    private String selectedSpawnId = null;

    public StructureSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen) {
        this(spawnControlScreen, null, false, Set.of(), null);
    }

    public StructureSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        this(spawnControlScreen, mobId, false, Set.of(), null);
    }

    public StructureSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        this(spawnControlScreen, mobId, true, initiallySelected, onConfirm);
    }

    private StructureSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId, boolean selectionMode, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        super(mobId == null
                ? Component.translatable("screen.easy_mob_spawn_control.structure_spawns")
                : Component.translatable("screen.easy_mob_spawn_control.structure_spawns_for", mobId));
        this.spawnControlScreen = spawnControlScreen;
        this.mobId = mobId;
        this.selectionMode = selectionMode;
        this.onConfirm = onConfirm;
        // When mobId is non-null the next lines replace this set, so initiallySelected only takes
        // effect for the mob-less view.
        this.selectedSpawns.addAll(initiallySelected);
        if (mobId != null) {
            this.selectedSpawns.clear();
            // For a mob, the starting checked set is that mob's current assignment set from the
            // preview map, or empty if it has none.
            this.selectedSpawns.addAll(spawnControlScreen.getPreviewStructureSpawnAssignments().getOrDefault(mobId, Set.of()));
            net.minecraft.world.entity.EntityType<?> mobType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(mobId)).orElse(null);
            if (mobType != null) mobCategory = mobType.getCategory();
        }
    }

    @Override
    protected void init() {
        // init runs again on resize and on return from child screens, but fields such as
        // selectedSpawnId and selectedSpawns survive, so the end of this method restores the
        // button states from them.
        super.init();
        searchBox = new net.minecraft.client.gui.components.EditBox(font, 15, 22, 180, 20,
                Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        // The panel is created after the search box, so the null check covers a responder call on
        // the first init before the panel exists.
        searchBox.setResponder(text -> { if (spawnPanel != null) spawnPanel.refresh(); });
        addRenderableWidget(searchBox);

        spawnPanel = new StructureSpawnScrollPanel(this);
        addRenderableWidget(spawnPanel);

        int btnY = height - 25;
        int btnW = 90;
        int gap = 5;
        // Buttons go left to right in steps of btnW + gap = 95: New at x 110, Edit at 205, Delete
        // at 300.
        int x = 110;

        addRenderableWidget(NavButton.back(5, height - 25, b -> {
            // Back reports the checked set but does not remove created entries, unlike Cancel.
            if (selectionMode && onConfirm != null) {
                onConfirm.accept(new java.util.LinkedHashSet<>(selectedSpawns));
            }
            Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
        }));
        if (selectionMode) {
            addRenderableWidget(NavButton.cancel(70, height - 25, b -> cancelSelection()));
        }

        // A null group id opens the edit screen for a new entry, with this screen as the return
        // target and the current mobId.
        newButton = net.minecraft.client.gui.components.Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"),
                        b -> Minecraft.getInstance().setScreenAndShow(new StructureSpawnEditScreen(spawnControlScreen, this, null, mobId)))
                .bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(newButton); x += btnW + gap;

        editButton = net.minecraft.client.gui.components.Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit"), b -> openEdit(selectedSpawnId))
                .bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(editButton); x += btnW + gap;

        deleteButton = net.minecraft.client.gui.components.Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b -> deleteSelected())
                .bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(deleteButton);

        // Assign exists only in the mob-less view; otherwise assignButton stays null, which
        // updateAssignButton checks.
        if (mobId == null) {
            assignButton = net.minecraft.client.gui.components.Button.builder(Component.translatable("gui.easy_mob_spawn_control.assign"), b -> openAssignScreen())
                    .bounds(width - 105, btnY, 90, 20).build();
            assignButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.assign_entry")));
            addRenderableWidget(assignButton);
        }

        spawnPanel.refresh();
        editButton.active = selectedSpawnId != null;
        deleteButton.active = selectedSpawnId != null;
        updateAssignButton();
    }

    private void updateAssignButton() {
        if (assignButton != null) assignButton.active = selectedSpawnId != null;
    }

    private void openAssignScreen() {
        if (selectedSpawnId == null) return;
        String spawnId = selectedSpawnId;

        // Current assignments: mobs that already have this spawn.
        java.util.Set<String> assignedMobs = new java.util.LinkedHashSet<>();
        // Inverts the mob-to-spawns map into the set of mobs holding this spawn; it becomes
        // MobSelectScreen's starting selection.
        for (var en : spawnControlScreen.getPreviewStructureSpawnAssignments().entrySet())
            if (en.getValue().contains(spawnId)) assignedMobs.add(en.getKey());

        Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, assignedMobs, spawnId, selection -> {
            // Apply: a spawn is assigned to exactly the selected mobs.
            var assignments = spawnControlScreen.getPreviewStructureSpawnAssignments();
            // Rewrites the assignments so the spawn belongs to exactly the chosen mobs. For
            // example, if "s" is held by A and B and the selection is {B, C}, A loses "s" and its
            // set is dropped if it is now empty, B keeps "s" and C gains it.
            assignments.values().forEach(set -> set.remove(spawnId));
            for (String m : selection)
                assignments.computeIfAbsent(m, k -> new java.util.LinkedHashSet<>()).add(spawnId);
            assignments.entrySet().removeIf(en -> en.getValue().isEmpty());
            return this;
        }));
    }

    private void openEdit(String groupId) {
        if (groupId == null) return;
        Minecraft.getInstance().setScreenAndShow(new StructureSpawnEditScreen(spawnControlScreen, this, groupId, mobId));
    }

    private void deleteSelected() {
        if (selectedSpawnId == null) return;
        // Forget it here too, so a later cancel does not try to remove it a second time and Back
        // does not report it.
        createdSpawns.remove(selectedSpawnId);
        selectedSpawns.remove(selectedSpawnId);
        // The entry is also removed from the parent's preview; then the highlight is cleared and
        // the rows are rebuilt without it.
        spawnControlScreen.removeStructureSpawn(selectedSpawnId);
        selectedSpawnId = null;
        editButton.active = false;
        deleteButton.active = false;
        spawnPanel.refresh();
    }

    void afterEdit(String editedGroupId) {
        // Called back from the edit screen; the edited entry becomes the highlighted row and is
        // listed first.
        selectedSpawnId = editedGroupId;
        spawnPanel.refresh(editedGroupId);
    }

    void afterRename(String oldId, String newId) {
        selectedSpawnId = newId;
        // A remove followed by an add moves the renamed id to the end of the ordered set, so its
        // place in the onConfirm order changes.
        if (selectedSpawns.remove(oldId)) selectedSpawns.add(newId);
        if (createdSpawns.remove(oldId)) createdSpawns.add(newId);
        spawnPanel.refresh(newId);
    }

    void markCreated(String groupId) {
        // Only selection mode tracks creations, so only there can cancelSelection undo them; in
        // browse mode new entries stay.
        if (selectionMode) createdSpawns.add(groupId);
    }

    private void cancelSelection() {
        // Deletes every entry created during this visit and leaves without calling onConfirm, so
        // checkbox changes are also dropped.
        for (String created : createdSpawns) spawnControlScreen.removeStructureSpawn(created);
        createdSpawns.clear();
        Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
    }

    @Override
    public void onClose() {
        // In selection mode, closing the screen (for example with Escape) acts as Cancel, not
        // Back.
        if (selectionMode) cancelSelection();
        else Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
    }

    void selectGroup(String groupId) {
        if (selectionMode) selectedSpawns.add(groupId);
    }

    /**
     * The query is trimmed and lower-cased, so " Zombie " matches an id such as "ZombieCrypt". Ids
     * are sorted case-insensitively before the mob filter and the text filter run.
     */
    private java.util.List<String> visibleGroupIds() {
        String q = searchBox.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        return spawnControlScreen.getPreviewStructureSpawns().keySet().stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .filter(id -> !isOtherMobEntry(id))
                .filter(id -> {
                    if (q.isEmpty()) return true;
                    Storage.StructureSpawn info = spawnControlScreen.getPreviewStructureSpawns().get(id);
                    // A match is looked for in the id, the description line or the structure list
                    // text. The structure text holds at most four ids, so a structure in fifth
                    // place or later cannot be found by search.
                    return id.toLowerCase(java.util.Locale.ROOT).contains(q)
                            || describeSpawn(info).toLowerCase(java.util.Locale.ROOT).contains(q)
                            || structureListText(info).toLowerCase(java.util.Locale.ROOT).contains(q);
                })
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * True for entries that belong to some other mob. When a specific mob is shown, an entry is kept
     * if it is assigned to that mob or applies to it. Screens without a mob entity show every entry.
     */
    private boolean isOtherMobEntry(String id) {
        // With no mob, or a mobId that is not a registered entity type, nothing is filtered out.
        if (mobId == null || !isEntityId(mobId)) return false;
        java.util.Set<String> assigned = spawnControlScreen.getPreviewStructureSpawnAssignments().get(mobId);
        if (assigned != null && assigned.contains(id)) return false;
        Storage.StructureSpawn info = spawnControlScreen.getPreviewStructureSpawns().get(id);
        // An id missing from the spawn map has null info and is kept.
        return info != null && !info.appliesToMob(mobId);
    }

    private static boolean isEntityId(String id) {
        // A malformed string or an identifier with no registered entity type yields false.
        Identifier identifier = Identifier.tryParse(id);
        return identifier != null && BuiltInRegistries.ENTITY_TYPE.getOptional(identifier).isPresent();
    }

    private String structureListText(Storage.StructureSpawn info) {
        if (info == null || info.structureIds == null || info.structureIds.isEmpty()) return "all structures";
        // Shows at most four structure ids in sorted order; an entry with five ids lists only the
        // first four alphabetically.
        return info.structureIds.stream().sorted().limit(4).collect(java.util.stream.Collectors.joining(", "));
    }

    private String describeSpawn(Storage.StructureSpawn info) {
        if (info == null) return "";
        String desc = "category=" + info.category + ", weight=" + info.weight +
                ", min=" + info.minCount + ", max=" + info.maxCount;
        if (info.spawnRule != null && !info.spawnRule.isEmpty()) desc += ", rule=" + info.spawnRule;
        // The availability description comes first, then " | ", then the numeric fields; the rule
        // part is added only when it is non-empty.
        return MobAvailability.describe(info.availability) + " | " + desc;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets, at y 8, above the search box at y 22.
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
    }

    private final class StructureSpawnScrollPanel extends ObjectSelectionList<StructureSpawnScrollPanel.StructureSpawnEntryWidget> {
        private final StructureSpawnsScreen screen;

        public StructureSpawnScrollPanel(StructureSpawnsScreen screen) {
            // The list takes the full screen width, is height minus 85 tall, starts at y 48 and
            // has 38-pixel rows, the same height the row highlight fills.
            super(Minecraft.getInstance(), screen.width, screen.height - 85, 48, 38);
            // The field is set from the enclosing instance; the parameter is used only for the
            // list size.
            this.screen = StructureSpawnsScreen.this;
        }

        @Override
        protected void extractSelection(GuiGraphicsExtractor graphics, StructureSpawnEntryWidget entry, int outlineColor) {
            // Not used, custom rendering
        }

        @Override
        public int getRowWidth() {
            // Rows span the whole list width, and the scrollbar sits 10 pixels from the right
            // edge.
            return width;
        }

        @Override
        protected int scrollBarX() {
            return width - 10;
        }

        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
            // No-op: do not render background
        }

        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
            // No-op: do not render separators
        }

        public void refresh() {
            clearEntries();
            // Each rebuild scrolls back to the top, so typing in the search box or deleting an
            // entry resets the scroll position.
            setScrollAmount(0);
            for (String id : visibleGroupIds()) {
                this.addEntry(new StructureSpawnEntryWidget(this, id));
            }
        }

        /**
         * Two passes: the id newValue comes first, then all the others, so a just-edited spawn is
         * listed at the top.
         */
        public void refresh(String newValue) {
            clearEntries();
            setScrollAmount(0);
            // The filtered list is computed twice. If newValue is hidden by the search or the mob
            // filter, it is simply not listed.
            for (String id : visibleGroupIds()) {
                if (id.equals(newValue)) this.addEntry(new StructureSpawnEntryWidget(this, id));
            }
            for (String id : visibleGroupIds()) {
                if (!id.equals(newValue)) this.addEntry(new StructureSpawnEntryWidget(this, id));
            }
        }

        private class StructureSpawnEntryWidget extends ObjectSelectionList.Entry<StructureSpawnEntryWidget> {
            private final StructureSpawnScrollPanel list;
            private final String spawnId;
            /**
             * A new checkbox is built on every frame and stays null until the first frame that
             * draws it. Outside selection mode it is always null, so mouseClicked skips it.
             */
            private Checkbox checkbox;

            public StructureSpawnEntryWidget(StructureSpawnScrollPanel list, String spawnId) {
                this.list = list;
                this.spawnId = spawnId;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                Storage.StructureSpawn info = spawnControlScreen.getPreviewStructureSpawns().get(spawnId);
                boolean selected = selectedSpawnId != null && selectedSpawnId.equals(spawnId);
                boolean checked = selectedSpawns.contains(spawnId);

                // The highlight stops 4 pixels short of the right edge and is 38 pixels tall,
                // matching the row height.
                if (selected) graphics.fill(getX(), getY(), getX() + getWidth() - 4, getY() + 38, 0x70408071);

                // When the shown mob has a known category that differs from the entry's category,
                // the id is drawn red instead of white or yellow.
                if (mobCategory != null && mobCategory != info.getCategory()) {
                    graphics.text(font, Component.literal(spawnId), getX() + 5, getY() + 4, 0xFFFF5555);
                } else {
                    graphics.text(font, Component.literal(spawnId), getX() + 5, getY() + 4, selected ? 0xFFFFFF00 : 0xFFFFFFFF);
                }
                graphics.text(font, Component.literal(structureListText(info)), getX() + 5, getY() + 14, 0xFFA0A0A0);
                graphics.text(font, Component.literal(describeSpawn(info)), getX() + 5, getY() + 23, 0xFFA0A0A0);

                if (selectionMode) {
                    // The checkbox is rebuilt from selectedSpawns on each frame, so it always
                    // shows the current set; its handler edits that set directly.
                    checkbox = net.minecraft.client.gui.components.Checkbox.builder(net.minecraft.network.chat.Component.empty(), font)
                            .pos(getX() + getWidth() - 50, getY() + 8)
                            .maxWidth(20)
                            .selected(checked)
                            .onValueChange((cb, val) -> {
                                if (val) selectedSpawns.add(spawnId);
                                else selectedSpawns.remove(spawnId);
                            })
                            .build();
                    // The checkbox is only drawn, not registered as a widget, so it receives
                    // clicks only through mouseClicked below.
                    checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                // The click goes first to the checkbox last drawn for this row; if the checkbox
                // takes it, the box toggles and the highlighted row stays the same.
                if (checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) return true;
                // Any other click on the row highlights it and enables Edit, Delete and, where
                // present, Assign.
                selectedSpawnId = spawnId;
                editButton.active = true;
                deleteButton.active = true;
                updateAssignButton();
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(spawnId);
            }
        }
    }
}

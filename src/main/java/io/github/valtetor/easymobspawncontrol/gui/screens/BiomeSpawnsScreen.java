/*
 * Shows the biome spawn entries from SpawnControlScreen's preview map as a searchable, scrollable
 * list, and lets the player create, edit, delete and assign them to mobs. The constructors set one
 * of three modes: a general list with an Assign button, a list for one mob, and a selection mode
 * where row checkboxes collect spawn ids that Back passes to a callback. The scroll panel rebuilds
 * its rows from visibleGroupIds whenever the search text changes or an edit returns. Clicking a
 * row sets selectedSpawnId, which controls the Edit, Delete and Assign buttons. Edit screens
 * report back through afterEdit, afterRename and markCreated, and cancelling a selection removes
 * any spawns created while it was open.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.ClientConfig;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.WarningScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.MobCategory;

import org.jetbrains.annotations.NotNull;

public class BiomeSpawnsScreen extends Screen {
    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
    /**
     * Set only when mobId names a registered entity type; while it is null, rows never draw their
     * name in red for a category mismatch.
     */
    private MobCategory mobCategory;
    /**
     * True only through the public constructor that takes initiallySelected and onConfirm.
     */
    private final boolean selectionMode;
    private final Consumer<Set<String>> onConfirm;

    /**
     * Ids ticked in selection mode, distinct from the single highlighted row; insertion order is
     * kept so onConfirm receives them in the order they were ticked.
     */
    private final Set<String> selectedSpawns = new LinkedHashSet<>();
    /**
     * Ids created from this screen in selection mode, so that cancelSelection can remove them from
     * the preview again.
     */
    private final Set<String> createdSpawns = new LinkedHashSet<>();

    private EditBox searchBox;
    private Button backButton;
    private Button confirmButton;
    private Button newButton;
    private Button editButton;
    private Button deleteButton;
    private Button assignButton;
    private BiomeSpawnScrollPanel spawnPanel;

    /**
     * The highlighted row, or null when none is highlighted; it survives init so the button states
     * can be restored.
     */
    private String selectedSpawnId = null;

    public BiomeSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen) {
        this(spawnControlScreen, null, false, Set.of(), null);
    }

    public BiomeSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        this(spawnControlScreen, mobId, false, Set.of(), null);
    }

    public BiomeSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        this(spawnControlScreen, mobId, true, initiallySelected, onConfirm);
    }

    private BiomeSpawnsScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId, boolean selectionMode, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        super(mobId == null
                ? Component.translatable("screen.easy_mob_spawn_control.biome_spawns")
                : Component.translatable("screen.easy_mob_spawn_control.biome_spawns_for", mobId));
        this.spawnControlScreen = spawnControlScreen;
        this.mobId = mobId;
        this.selectionMode = selectionMode;
        this.onConfirm = onConfirm;
        this.selectedSpawns.addAll(initiallySelected);

        // When a mob id is given, the selection is replaced by that mob's current assignments in
        // the preview map, so initiallySelected only takes effect when mobId is null.
        if (mobId != null) {
            this.selectedSpawns.clear();
            this.selectedSpawns.addAll(spawnControlScreen.getPreviewBiomeSpawnAssignments().getOrDefault(mobId, Set.of()));

            var mobType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(mobId)).orElse(null);
            if (mobType != null)
                this.mobCategory = mobType.getCategory();
        }
    }


    @Override
    protected void init() {
        super.init();

        searchBox = new EditBox(this.font, 15, 22, 180, 20, Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        // The panel is created after the search box in init, so the null check skips any refresh
        // fired before the panel exists.
        searchBox.setResponder(text -> {
            if (spawnPanel != null)
                spawnPanel.refresh();
        });
        addRenderableWidget(searchBox);

        // The list starts at y 48, below the search box, and ends 85 pixels above the bottom,
        // which leaves room for the button row.
        spawnPanel = new BiomeSpawnScrollPanel(Minecraft.getInstance(), this.width, this.height - 85, 48);
        addRenderableWidget(spawnPanel);

        // Bottom buttons
        int btnY = this.height - 25;
        int btnW = 90;
        int gap = 5;
        // x is advanced by btnW + gap before each of New, Edit and Delete, placing them at 110,
        // 205 and 300; Back sits at 5 and Cancel at 70.
        int x = 15;

        // Back / Cancel / New / Edit / Delete
        addRenderableWidget(NavButton.back(5, this.height - 25, b -> {
            // In selection mode Back hands a fresh copy of the ticked ids to the callback, so it
            // does not share the screen's own set.
            if (selectionMode && onConfirm != null)
                onConfirm.accept(new LinkedHashSet<>(selectedSpawns));
            Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
        }));

        if (selectionMode)
            addRenderableWidget(NavButton.cancel(70, this.height - 25, b -> cancelSelection()));

        x += btnW + gap;
        newButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"), b ->
                Minecraft.getInstance().setScreenAndShow(new BiomeSpawnEditScreen(spawnControlScreen, this, null, mobId))
        ).bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(newButton);

        x += btnW + gap;
        editButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit"), b ->
                openEdit(selectedSpawnId)
        ).bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(editButton);

        x += btnW + gap;
        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b ->
                deleteSelected()
        ).bounds(x, btnY, btnW, 20).build();
        addRenderableWidget(deleteButton);

        if (mobId == null) {
            assignButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.assign"), b -> openAssignScreen())
                    .bounds(this.width - 105, btnY, 90, 20)
                    .build();
            assignButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.assign_entry")));
            addRenderableWidget(assignButton);
        }

        // init runs again whenever this screen is shown again after a child screen closes, so the
        // row list and button states are rebuilt from the kept selectedSpawnId.
        spawnPanel.refresh();
        editButton.active = isEditableSpawn(selectedSpawnId);
        deleteButton.active = isEditableSpawn(selectedSpawnId);
        updateAssignButton();
    }

    private boolean isEditableSpawn(String id) {
        // The fixed remover id can never be edited or deleted, and a null id means no row is
        // highlighted.
        return id != null && !id.equals("0_remove_default_biome_spawns");
    }

    private boolean canAssignSelected() {
        // Unlike Edit and Delete, Assign is allowed for any highlighted row, including the remover
        // entry.
        return selectedSpawnId != null;
    }

    private void updateAssignButton() {
        if (assignButton != null)
            assignButton.active = canAssignSelected();
    }

    /**
     * Collects the mobs whose assignment set already holds the spawn, so the mob picker opens with
     * them ticked.
     */
    private void openAssignScreen() {
        if (!canAssignSelected()) return;
        String spawnId = this.selectedSpawnId;
        Set<String> assignedMobs = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> entry : spawnControlScreen.getPreviewBiomeSpawnAssignments().entrySet()) {
            if (entry.getValue().contains(spawnId)) {
                assignedMobs.add(entry.getKey());
            }
        }
        Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, assignedMobs, spawnId, selection -> {
            Map<String, Set<String>> assignments = spawnControlScreen.getPreviewBiomeSpawnAssignments();
            // The picker's result rewrites the assignments for this one spawn: it is first removed
            // from every mob, then added to each chosen mob, and mobs left with an empty set are
            // dropped. For example, {zombie:[a,b], cow:[a]} with selection {cow, pig} for spawn a
            // becomes {zombie:[b], cow:[a], pig:[a]}.
            assignments.values().forEach(mobs -> mobs.remove(spawnId));
            for (String assignedMobId : selection) {
                assignments.computeIfAbsent(assignedMobId, key -> new LinkedHashSet<>()).add(spawnId);
            }
            assignments.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            return this;
        }));
    }

    private void openEdit(String groupId) {
        if (!isEditableSpawn(groupId)) return;
        Minecraft.getInstance().setScreenAndShow(new BiomeSpawnEditScreen(spawnControlScreen, this, groupId, mobId));
    }

    private void deleteSelected() {
        if (!isEditableSpawn(selectedSpawnId)) return;
        // The id leaves createdSpawns too, so a later cancel doesn't remove it a second time, and
        // selectedSpawns, so Back doesn't report it.
        createdSpawns.remove(selectedSpawnId);
        selectedSpawns.remove(selectedSpawnId);
        // The id is removed from the preview after being cleared from both sets. The highlight is
        // then cleared, which is why Edit and Delete are switched off.
        spawnControlScreen.removeBiomeSpawn(selectedSpawnId);
        selectedSpawnId = null;
        editButton.active = false;
        deleteButton.active = false;
        spawnPanel.refresh();
    }

    /**
     * Called when an edit completes. The edited entry is highlighted again and moved to just below
     * the removers.
     */
    void afterEdit(String editedGroupId) {
        this.selectedSpawnId = editedGroupId;
        spawnPanel.refresh(editedGroupId);
    }

    /**
     * Carries a renamed id over in both sets, but only where the old id was present. The new id
     * goes to the end of the set's order, so [a,b,c] with b renamed to d becomes [a,c,d].
     */
    void afterRename(String oldId, String newId) {
        selectedSpawnId = newId;
        if (selectedSpawns.remove(oldId))
            selectedSpawns.add(newId);
        if (createdSpawns.remove(oldId))
            createdSpawns.add(newId);
        spawnPanel.refresh(newId);
    }

    void markCreated(String spawnId) {
        // Only selection mode records new spawns, because only its Cancel undoes them.
        if (selectionMode)
            createdSpawns.add(spawnId);
    }

    /**
     * Removes every spawn created here and leaves without calling onConfirm, so the caller's
     * selection stays as it was.
     */
    private void cancelSelection() {
        for (String created : createdSpawns)
            spawnControlScreen.removeBiomeSpawn(created);
        createdSpawns.clear();
        Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
    }

    @Override
    public void onClose() {
        // Closing the screen any other way counts as Cancel in selection mode, and as Back without
        // the callback otherwise.
        if (selectionMode)
            cancelSelection();
        else
            Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
    }

    void selectSpawn(String spawnId) {
        // Outside selection mode, ticking is not tracked, so the call has no effect.
        if (selectionMode)
            selectedSpawns.add(spawnId);
    }

    /**
     * Decides by the entry's own flag, not by the fixed remover id; an id missing from the preview
     * map counts as not a remover.
     */
    private boolean isDefaultRemover(String id) {
        Storage.BiomeSpawn spawn = spawnControlScreen.getPreviewBiomeSpawns().get(id);
        return spawn != null && spawn.isDefaultSpawnsRemover();
    }

    private List<String> visibleGroupIds() {
        // The query is trimmed and lower-cased, so " Plains " matches like "plains". An empty
        // query keeps every entry that passes the mob filter.
        String q = searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        // Removers sort first (key 0), then everything else by case-insensitive id. The search
        // matches the id, the description or the biome text; because the biome text holds at most
        // four biomes, a biome past the fourth in sorted order cannot be found by searching.
        return spawnControlScreen.getPreviewBiomeSpawns().keySet().stream()
                .sorted(Comparator
                        .comparingInt((String id) -> isDefaultRemover(id) ? 0 : 1)
                        .thenComparing(String.CASE_INSENSITIVE_ORDER))
                .filter(id -> !isOtherMobEntry(id))
                .filter(id -> {
                    if (q.isEmpty()) return true;
                    Storage.BiomeSpawn spawn = spawnControlScreen.getPreviewBiomeSpawns().get(id);
                    return id.toLowerCase(Locale.ROOT).contains(q)
                            || describeSpawn(spawn).toLowerCase(Locale.ROOT).contains(q)
                            || biomeListText(spawn).toLowerCase(Locale.ROOT).contains(q);
                }).collect(Collectors.toList());
    }

    private boolean isOtherMobEntry(String id) {
        // With no mob, nothing is hidden. Entries already assigned to the mob are always shown,
        // and an id missing from the preview map is shown as well.
        if (mobId == null)
            return false;

        Set<String> assigned = spawnControlScreen.getPreviewBiomeSpawnAssignments().get(mobId);
        if (assigned != null && assigned.contains(id))
            return false;

        Storage.BiomeSpawn spawn = spawnControlScreen.getPreviewBiomeSpawns().get(id);

        return spawn != null && !spawn.appliesToMob(mobId);
    }

    private String biomeListText(Storage.BiomeSpawn spawn) {
        // A null or empty biome list is shown as "all biomes". Longer lists show only the first
        // four ids in sorted order, with no sign that more exist.
        if (spawn == null || spawn.biomeIds == null || spawn.biomeIds.isEmpty())
            return "all biomes";
        return spawn.biomeIds.stream().sorted().limit(4).collect(Collectors.joining(", "));
    }

    private String describeSpawn(Storage.BiomeSpawn spawn) {
        if (spawn == null)
            return "";

        String scope = MobAvailability.describe(spawn.availability);

        // For example, an ADD_OR_OVERRIDE entry with weight 10, min 2 and max 4 reads "<scope> |
        // category=..., weight=10, min=2, max=4".
        if (spawn.type == Storage.BiomeSpawn.BiomeSpawnType.ADD_OR_OVERRIDE)
            return scope
                    + " | category=" + spawn.category
                    + ", weight=" + spawn.weight
                    + ", min=" + spawn.minCount
                    + ", max=" + spawn.maxCount;
        if (spawn.type == Storage.BiomeSpawn.BiomeSpawnType.REMOVE_DEFAULT)
            return scope + " | " + Component.translatable("easy_mob_spawn_control.remove_default_biome_spawns_help_text").getString();
        // Any other type throws, so a new spawn type must be handled here or drawing its row
        // fails.
        throw new IllegalStateException("Unsupported biome spawn type: " + spawn.type);
    }


    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title is drawn centred at y 8, above the search box.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1); //-1 is white
    }

    /**
     * A list of rows 38 pixels high spanning the full screen width, with its scroll bar 10 pixels
     * from the right edge.
     */
    private final class BiomeSpawnScrollPanel extends ObjectSelectionList<BiomeSpawnScrollPanel.BiomeSpawnEntryWidget> {

        private final BiomeSpawnsScreen screen;

        public BiomeSpawnScrollPanel(Minecraft client, int width, int height, int top) {
            super(client, width, height, top, 38);
            this.screen = BiomeSpawnsScreen.this;
        }

        /**
         * Left empty so the list draws no background of its own.
         */
        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
        }

        /**
         * Left empty so the list draws no separator lines.
         */
        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        }

        @Override
        public int getRowWidth() {
            return this.width;
        }

        @Override
        protected int scrollBarX() {
            return this.width - 10;
        }

        public void refresh() {
            // Scroll is reset to the top on every rebuild, and rows follow visibleGroupIds order.
            clearEntries();
            setScrollAmount(0);
            for (String id : visibleGroupIds())
                addEntry(new BiomeSpawnEntryWidget(this, id));
        }

        /**
         * Entries are rebuilt in three passes: default-spawn removers first, then the id newValue
         * unless it is a remover, then the rest. Each pass keeps the sorted order of
         * visibleGroupIds. This puts the just-edited entry directly under the removers.
         */
        public void refresh(String newValue) {
            clearEntries();
            setScrollAmount(0);

            List<String> ids = visibleGroupIds();

            for (String id : ids) {
                if (isDefaultRemover(id))
                    addEntry(new BiomeSpawnEntryWidget(this, id));
            }

            // If newValue is null or filtered out, this pass adds nothing and the result matches
            // the plain refresh order.
            for (String id : ids) {
                if (!isDefaultRemover(id) && id.equals(newValue))
                    addEntry(new BiomeSpawnEntryWidget(this, id));
            }

            for (String id : ids) {
                if (isDefaultRemover(id))
                    continue;

                if (!id.equals(newValue))
                    addEntry(new BiomeSpawnEntryWidget(this, id));
            }
        }

        /**
         * One row per spawn id; the row's state is read from the outer screen each frame rather
         * than stored in the row.
         */
        private class BiomeSpawnEntryWidget extends ObjectSelectionList.Entry<BiomeSpawnEntryWidget> {
            private final BiomeSpawnScrollPanel list;
            private final String spawnId;
            private Checkbox checkbox;

            public BiomeSpawnEntryWidget(BiomeSpawnScrollPanel list, String spawnId) {
                this.list = list;
                this.spawnId = spawnId;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                // The entry is looked up again on every frame, so each row shows the preview's
                // current values.
                Storage.BiomeSpawn spawn = spawnControlScreen.getPreviewBiomeSpawns().get(spawnId);
                boolean selected = selectedSpawnId != null && selectedSpawnId.equals(spawnId);
                boolean checked = selectedSpawns.contains(spawnId);
                if (selected)
                    graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth() - 4, this.getY() + 38, 0x70408071);
                // A category that differs from the mob's turns the name red, and red takes
                // precedence over the yellow highlight; removers show a translated label instead
                // of their id.
                if (!spawn.isDefaultSpawnsRemover() && mobCategory != null && mobCategory != spawn.getCategory())
                    graphics.text(font, Component.literal(spawnId), this.getX() + 5, this.getY() + 4, 0xFFFF5555); //red
                else if (spawn.isDefaultSpawnsRemover())
                    graphics.text(font, Component.translatable("easy_mob_spawn_control.remove_default_biome_spawns"), this.getX() + 5, this.getY() + 4, selected ? 0xFFFFFF00 : -1); //yellow : white
                else
                    graphics.text(font, Component.literal(spawnId), this.getX() + 5, this.getY() + 4, selected ? 0xFFFFFF00 : -1); //yellow : white

                graphics.text(font, Component.literal(biomeListText(spawn)), this.getX() + 5, this.getY() + 14, 0xFFA0A0A0);
                graphics.text(font, Component.literal(describeSpawn(spawn)), this.getX() + 5, this.getY() + 23, 0xFFA0A0A0);


                if (selectionMode) {
                    // A new checkbox is built every frame with its state taken from
                    // selectedSpawns, so its tick always matches the set. The field keeps the
                    // latest checkbox so mouseClicked can pass clicks to it.
                    checkbox = Checkbox.builder(Component.empty(), font)
                            .pos(this.getX() + this.getWidth() - 50, this.getY() + 8)
                            .selected(checked)
                            .onValueChange((b, v) -> {
                                // The warning appears only when a box is ticked for a specific
                                // mob, only until the player opts out, and only when a non-remover
                                // entry whose category is not CREATURE differs from the mob's
                                // category.
                                if (v && !ClientConfig.hasSeenCategoryMismatchWarning && mobId != null) {
                                    var mobType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(mobId)).orElse(null);
                                    if (mobType != null) {
                                        MobCategory mobCat = mobType.getCategory();
                                        if (spawn != null && !spawn.isDefaultSpawnsRemover() && spawn.getCategory() != MobCategory.CREATURE && mobCat != spawn.getCategory()) {
                                            openCategoryWarningScreen();
                                        }
                                    }
                                }
                                // This runs even after the warning screen opens, so the id stays
                                // ticked.
                                if (v)
                                    selectedSpawns.add(spawnId);
                                else
                                    selectedSpawns.remove(spawnId);
                            }).build();
                    checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();
                // Clicks go to the checkbox first, rebuilt as a new event with no modifier bits.
                // If the checkbox takes the click, the highlighted row does not change.
                if (checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false))
                    return true;

                selectedSpawnId = spawnId;
                // Matches isEditableSpawn by testing the same fixed remover id.
                if (!spawnId.equals("0_remove_default_biome_spawns")) {
                    editButton.active = true;
                    deleteButton.active = true;
                } else {
                    editButton.active = false;
                    deleteButton.active = false;
                }
                updateAssignButton();

                return true;
            }

            @Override
            public Component getNarration() {
                // The raw spawn id is narrated even for the remover row, whose visible label is
                // translated text.
                return Component.literal(spawnId);
            }
        }
    }

    private void openCategoryWarningScreen() {
        // The warning replaces this screen, and OK shows this screen again, which runs init once
        // more.
        Minecraft.getInstance().setScreenAndShow(new WarningScreen(
                Component.translatable("easy_mob_spawn_control.warning.title"),
                Component.translatable("easy_mob_spawn_control.warning.category_mismatch"),
                Component.translatable("easy_mob_spawn_control.warning.dontshow"),
                Component.translatable("easy_mob_spawn_control.warning.spawnrate")
        ) {
            @Override
            protected Layout addFooterButtons() {
                LinearLayout layout = new LinearLayout(100, 45, LinearLayout.Orientation.VERTICAL);
                // Widgets are positioned manually
                int buttonWidth = 200;
                int buttonHeight = 20;
                int buttonY = height - 60;
                int centerX = width / 2;

                // The built-in opt-out checkbox is hidden and disabled, and replaced by one that
                // writes to ClientConfig.
                if (stopShowing != null) {
                    stopShowing.visible = false;
                    stopShowing.active = false;
                }

                // The checkbox sits 25 pixels above the OK button, and both are 200 pixels wide
                // and centred, 60 pixels above the bottom edge.
                layout.addChild(Checkbox.builder(Component.translatable("easy_mob_spawn_control.warning.dontshow"), font)
                        .pos(centerX - buttonWidth / 2, buttonY - 25)
                        .selected(false)
                        .onValueChange((box, selected) -> {
                            // Every toggle is saved at once, so unticking the box again turns the
                            // warning back on.
                            ClientConfig.hasSeenCategoryMismatchWarning = selected;
                            ClientConfig.save();
                        })
                        .build()
                );
                layout.addChild(Button.builder(Component.translatable("gui.ok"), (button) -> Minecraft.getInstance().setScreenAndShow(BiomeSpawnsScreen.this)).bounds(centerX - buttonWidth / 2, buttonY, buttonWidth, buttonHeight).build());

                return layout;
            }
        });
    }
}

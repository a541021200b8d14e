/*
 * Lists the spawn gates held in the shared preview data, filtered by a search box, and lets the
 * user create, edit and delete a gate, or assign one to mobs when opened without a mob. When
 * opened for one mob, it keeps three id sets: the working selection, a snapshot taken at opening,
 * and the gates created here. Row checkboxes change the working selection, Back writes it to the
 * preview data, and Cancel or closing the screen deletes the created gates and writes the snapshot
 * back. Callbacks from the edit screen keep those sets in step with new and renamed gates. The
 * list is rebuilt from the data on init, resize, each search change and deletion.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gates.GateCondition;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.gates.GateMode;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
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
import net.minecraft.network.chat.Component;

/**
 * Gates editor. When opened for a specific mob, each row carries a checkbox
 * that controls whether the gate is directly assigned to that mob.
 */
public final class SpawnGatesScreen extends Screen {
    private final SpawnControlScreen controller;
    private final PreviewDataManager data;
    private final Screen parent;
    private final String mobId;
    /**
     * Working set of gate ids ticked for the mob; it reaches the preview data only through
     * confirmAndBack.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * Snapshot of the direct assignments at opening, written back by cancel.
     */
    private final Set<String> initialSelected = new LinkedHashSet<>();
    /**
     * Gates made with New while opened for a mob; the New callback fills it only when mobId is
     * set, and cancel deletes them.
     */
    private final Set<String> createdGates = new LinkedHashSet<>();
    private boolean selectedInitialized;

    private EditBox searchBox;
    private GateList gateList;
    private Button editButton;
    private Button deleteButton;
    private Button assignButton;

    /**
     * Id of the highlighted row, or null when none; it decides which bottom buttons are active.
     */
    private String selectedGateId;

    /**
     * A null mobId opens the general editor; otherwise the title names the mob and the checkbox
     * sets are seeded.
     */
    public SpawnGatesScreen(SpawnControlScreen controller, String mobId) {
        super(mobId == null
                ? Component.translatable("screen.easy_mob_spawn_control.gates.title")
                : Component.translatable("screen.easy_mob_spawn_control.gates.title_for", mobId));
        this.controller = controller;
        this.data = controller.previewData();
        this.parent = controller;
        this.mobId = mobId;
        if (mobId != null) {
            // Seed with gates that are currently direct-assigned to this mob,
            // so the panel opens with the correct checkbox states.
            this.initialSelected.addAll(this.data.directGateIds(mobId));
            this.selected.addAll(this.initialSelected);
        }
    }

    @Override
    protected void init() {
        super.init();
        this.searchBox = new EditBox(this.font, 15, 22, 180, 20,
                Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        // The list is created after the box, so the guard skips any responder call made before it
        // exists.
        this.searchBox.setResponder(text -> { if (this.gateList != null) this.gateList.refresh(); });
        this.addRenderableWidget(this.searchBox);
        // The list fills the full width, starts at y 48 and leaves 85 pixels for the header and
        // bottom bar.
        this.gateList = new GateList(Minecraft.getInstance(), this.width, this.height - 85, 48);
        this.addRenderableWidget(this.gateList);

        // In general mode Back and closing behave alike, because both only navigate when no mob is
        // set and nothing was created.
        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> this.confirmAndBack()));
        if (this.mobId != null) {
            this.addRenderableWidget(NavButton.cancel(70, this.height - 25, b -> this.cancel()));
        }
        this.addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"), b -> this.newGate()).bounds(110, this.height - 25, 90, 20).build());
        this.editButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit"), b -> this.editGate()).bounds(205, this.height - 25, 90, 20).build();
        this.addRenderableWidget(this.editButton);
        this.deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b -> this.deleteSelected()).bounds(300, this.height - 25, 90, 20).build();
        this.addRenderableWidget(this.deleteButton);
        if (this.mobId == null) {
            // "Assign" picks which mobs a gate applies to. In mob-panel mode
            // per-gate checkboxes in the list take its place.
            this.assignButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.assign"), b -> this.openAssign()).bounds(this.width - 105, this.height - 25, 90, 20).build();
            this.assignButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.assign")));
            this.addRenderableWidget(this.assignButton);
        }

        // Fields outlive init, so when this screen is shown again a kept selection survives unless
        // refresh finds its gate gone.
        this.gateList.refresh();
        this.updateButtons();
    }

    private void confirmAndBack() {
        if (this.mobId != null) {
            // Only the mob panel has pending checkbox state to commit; edits made elsewhere were
            // already written to the data.
            this.data.setMobGates(this.mobId, this.selected);
        }
        Minecraft.getInstance().setScreenAndShow(this.parent);
    }

    private void cancel() {
        // Remove any gates the user created via "New" inside this panel.
        for (String created : this.createdGates) this.data.removeGate(created);
        this.createdGates.clear();
        if (this.mobId != null) this.data.setMobGates(this.mobId, this.initialSelected);
        Minecraft.getInstance().setScreenAndShow(this.parent);
    }

    private void newGate() {
        Minecraft.getInstance().setScreenAndShow(new SpawnGateEditScreen(this, this.data, null, this.mobId,
                (oldId, newId) -> {
                    // Only a brand-new gate, marked by a null or empty oldId, is ticked and
                    // recorded; for example, creating a gate from the mob panel ticks it, and
                    // Cancel then deletes it again.
                    if (this.mobId != null && (oldId == null || oldId.isEmpty())) {
                        this.selected.add(newId);
                        this.createdGates.add(newId);
                    }
                }));
    }

    private void editGate() {
        GateDefinition gate = this.find(this.selectedGateId);
        if (gate == null) return;
        Minecraft.getInstance().setScreenAndShow(new SpawnGateEditScreen(this, this.data, gate, this.mobId,
                (oldId, newId) -> {
                    // Renaming moves the id in every set, so the tick, the cancel-time removal and
                    // the opening snapshot follow the gate under its new id.
                    if (oldId == null || oldId.isEmpty()) return;
                    // Each remove returns true only when the old id was present, so a set that
                    // never held the gate does not gain it.
                    if (this.selected.remove(oldId)) this.selected.add(newId);
                    if (this.initialSelected.remove(oldId)) this.initialSelected.add(newId);
                    if (this.createdGates.remove(oldId)) this.createdGates.add(newId);
                }));
    }

    private void deleteSelected() {
        if (this.selectedGateId == null) return;
        // The deletion goes straight to the preview data, so a later Cancel does not bring the
        // gate back.
        this.data.removeGate(this.selectedGateId);
        // Dropping the id from every set keeps a later commit or cancel from naming a deleted
        // gate.
        this.selected.remove(this.selectedGateId);
        this.initialSelected.remove(this.selectedGateId);
        this.createdGates.remove(this.selectedGateId);
        this.selectedGateId = null;
        this.gateList.refresh();
        this.updateButtons();
    }

    private void updateButtons() {
        boolean hasSelection = this.selectedGateId != null;
        if (this.editButton != null) this.editButton.active = hasSelection;
        if (this.deleteButton != null) this.deleteButton.active = hasSelection;
        // The assign button exists only in general mode, hence the null check.
        if (this.assignButton != null) this.assignButton.active = hasSelection;
    }

    private void openAssign() {
        GateDefinition gate = this.find(this.selectedGateId);
        if (gate == null) return;
        // The mobs this gate is directly assigned to pre-fill the picker; the callback stores a
        // copy of the chosen set and returns this screen.
        java.util.Set<String> direct = this.data.directGateMobs(gate.id);
        Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, direct, gate.id,
                selection -> {
                    this.data.setGateMobs(gate.id, new java.util.LinkedHashSet<>(selection));
                    return this;
                }));
    }

    /**
     * When the panel is opened for a specific mob, hides any gate that is not
     * directly assigned to that mob and does not apply to it.
     */
    private boolean isOtherMobEntry(String id) {
        // General mode shows every gate.
        if (this.mobId == null) return false;
        // A gate directly assigned to the mob is always shown, even if its rules do not apply to
        // the mob.
        if (this.data.directGateIds(this.mobId).contains(id)) return false;
        GateDefinition gate = this.data.spawnGates.get(id);
        // An id with no gate in the map is not hidden; an existing gate is shown only when it
        // applies to the mob.
        return gate != null && !gate.appliesTo(this.mobId);
    }

    private GateDefinition find(String id) {
        if (id == null) return null;
        return this.data.spawnGates.get(id);
    }

    /**
     * Closing, for example with Escape, discards pending changes like Cancel instead of committing
     * them.
     */
    @Override public void onClose() { this.cancel(); }

    @Override protected void repositionElements() {
        super.repositionElements();
        // Repositioning rebuilds the list so the entries match the new layout.
        if (this.gateList != null) {
            this.gateList.refresh();
            this.updateButtons();
        }
    }

    @Override public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
    }

    /**
     * Builds the grey second line of a row as "mode | availability | dimensions | groups | mobs",
     * which the search also matches against.
     */
    private String summary(GateDefinition gate) {
        String mode = Component.translatable(gate.mode == GateMode.UNLOCK
                ? "screen.easy_mob_spawn_control.gates.mode_unlock"
                : "screen.easy_mob_spawn_control.gates.mode_gate").getString();
        String dimensions;
        // No dimensions shows the default label, a "*" anywhere shows the all-dimensions label,
        // and otherwise the ids are joined; [overworld, the_nether] gives "overworld, the_nether".
        if (gate.dimensions == null || gate.dimensions.isEmpty()) {
            dimensions = Component.translatable("screen.easy_mob_spawn_control.gates.dimension_default").getString();
        } else if (gate.dimensions.contains("*")) {
            dimensions = Component.translatable("screen.easy_mob_spawn_control.gates.all_dimensions").getString();
        } else {
            dimensions = String.join(", ", gate.dimensions);
        }
        java.util.List<java.util.List<GateCondition>> groups = gate.effectiveGroups();
        int conditionCount = 0;
        // Null groups count as zero conditions; groups [[a, b], null, [c]] give 3 groups and 3
        // conditions.
        for (java.util.List<GateCondition> group : groups) conditionCount += group == null ? 0 : group.size();
        String groupText = Component.translatable("screen.easy_mob_spawn_control.gates.groups_conditions", groups.size(), conditionCount).getString();
        return mode + " | " + MobAvailability.describe(gate.availability) + " | " + dimensions + " | " + groupText + " | " + Component.translatable("screen.easy_mob_spawn_control.gates.mobs", this.data.gateAssignmentCount(gate.id)).getString();
    }

    private final class GateList extends ObjectSelectionList<GateList.GateEntry> {
        /**
         * Rows are 38 pixels high, the same height the selection highlight fills.
         */
        private GateList(Minecraft minecraft, int width, int height, int top) { super(minecraft, width, height, top, 38); }
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}
        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}
        /**
         * Rows take the full list width, and the scroll bar sits 10 pixels from the right edge.
         */
        @Override public int getRowWidth() { return width; }

        @Override
        protected int scrollBarX() { return width - 10; }

        private void refresh() {
            this.clearEntries();
            // Each rebuild scrolls back to the top.
            this.setScrollAmount(0.0);
            // The query is trimmed and lower-cased with Locale.ROOT; an empty query matches every
            // gate.
            String query = SpawnGatesScreen.this.searchBox == null ? "" : SpawnGatesScreen.this.searchBox.getValue().trim().toLowerCase(java.util.Locale.ROOT);
            // Gates are listed sorted by id, ignoring case.
            for (GateDefinition gate : SpawnGatesScreen.this.data.spawnGates.values().stream().sorted((a, b) -> a.id.compareToIgnoreCase(b.id)).toList()) {
                if (SpawnGatesScreen.this.isOtherMobEntry(gate.id)) continue;
                // A gate stays when the query is found in its id or in its summary, so typing a
                // mode or dimension name also filters.
                if (!query.isEmpty() && !gate.id.toLowerCase(java.util.Locale.ROOT).contains(query)
                        && !SpawnGatesScreen.this.summary(gate).toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
                this.addEntry(new GateEntry(this, gate));
            }
            // Drops the highlight when its gate no longer exists, so Edit and Delete cannot act on
            // a removed id.
            if (SpawnGatesScreen.this.selectedGateId != null && SpawnGatesScreen.this.find(SpawnGatesScreen.this.selectedGateId) == null) {
                SpawnGatesScreen.this.selectedGateId = null;
            }
        }

        private final class GateEntry extends ObjectSelectionList.Entry<GateEntry> {
            private final GateList list;
            private final GateDefinition gate;
            private Checkbox checkbox;

            private GateEntry(GateList list, GateDefinition gate) { this.list = list; this.gate = gate; }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
                boolean isSelected = SpawnGatesScreen.this.selectedGateId != null && SpawnGatesScreen.this.selectedGateId.equals(this.gate.id);
                if (isSelected) {
                    graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth() - 4, this.getY() + 38, 0x70408071);
                }
                graphics.text(SpawnGatesScreen.this.font, Component.literal(this.gate.id), this.getX() + 5, this.getY() + 4, isSelected ? 0xFFFFFF00 : 0xFFFFFFFF);
                graphics.text(SpawnGatesScreen.this.font, Component.literal(summary(this.gate)), this.getX() + 5, this.getY() + 16, 0xFFA0A0A0);
                if (SpawnGatesScreen.this.mobId != null) {
                    // The checkbox is rebuilt every frame from the working set, so it always shows
                    // the set's state; the last one built is kept for click handling, and a row
                    // not yet drawn has none.
                    this.checkbox = Checkbox.builder(Component.empty(), SpawnGatesScreen.this.font)
                            .pos(this.getX() + this.getWidth() - 50, this.getY() + 8)
                            .selected(SpawnGatesScreen.this.selected.contains(this.gate.id))
                            .onValueChange((box, value) -> {
                                if (value) SpawnGatesScreen.this.selected.add(this.gate.id);
                                else SpawnGatesScreen.this.selected.remove(this.gate.id);
                            })
                            .build();
                    this.checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x(), mouseY = event.y();
                int button = event.button();
                // The click goes to the checkbox first with a fresh event carrying no modifiers;
                // if the checkbox takes it, the highlighted row stays the same.
                if (this.checkbox != null && this.checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), doubleClick)) {
                    return true;
                }
                // Clicks within 5 pixels left of the scroll bar or further right are left to the
                // list, so dragging the bar does not select a row.
                if (mouseX > this.list.scrollBarX() - 5) return false;
                SpawnGatesScreen.this.selectedGateId = this.gate.id;
                SpawnGatesScreen.this.updateButtons();
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.gate.id);
            }
        }
    }
}

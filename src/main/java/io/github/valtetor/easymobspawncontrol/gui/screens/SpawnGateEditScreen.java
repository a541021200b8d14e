/*
 * Edits one spawn gate and writes it back into PreviewDataManager when saved. The constructor
 * either copies an existing definition or seeds a new one, keeping working values in screen fields
 * and in a list of condition groups. init builds the bottom buttons and a ConditionsPanel, and the
 * panel builds the field widgets plus one ConditionBlock per condition. Every structural edit
 * calls syncAll first, so typed text reaches the working state before rebuildWidgets throws the
 * widgets away and rebuilds them. save validates the state, builds a fresh GateDefinition,
 * replaces the map entry, renames assignments, calls onSaved and returns to the parent screen.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateCondition;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.gates.GateMode;
import io.github.valtetor.easymobspawncontrol.gates.MobSelector;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.GateCatalogs;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.MiscScrollPanel;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import org.lwjgl.glfw.GLFW;

/**
 * Editor for one reusable spawn gate: its id, mode, dimensions, mob
 * availability and conditions (grouped with OR).
 */
public final class SpawnGateEditScreen extends Screen {
    /**
     * Textures for the small picker button beside value fields and for the help icon next to the
     * groups title.
     */
    private static final Identifier SELECT_TEXTURE = Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png");
    private static final Identifier HELP_TEXTURE = Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png");

    /**
     * Layout sizes in pixels. Every field column is FIELD_WIDTH wide, and a row advances by
     * FIELD_HEIGHT + ROW = 25.
     */
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    private static final int PAD = 10;
    private static final int ROW = 5;
    /**
     * Width set aside at the right end of a field for its picker button. The field itself shrinks
     * by this size plus a 4-pixel gap, so 200 becomes 176.
     */
    private static final int SELECT_BUTTON_SIZE = 20;

    /**
     * Screen that back() returns to after a save or cancel.
     */
    private final Screen parent;
    private final PreviewDataManager data;
    private final String mobId;
    /**
     * Key the gate had when the screen opened, or "" for a new gate. save removes this key from
     * the map, and a non-empty value that differs from the new id triggers renaming of
     * assignments.
     */
    private final String originalId;
    /**
     * True when no source definition was given. On save this decides whether mobId is attached to
     * the new gate.
     */
    private final boolean isNew;
    /**
     * Called with (originalId, newId) after a successful save and before returning to the parent.
     * originalId is "" for a new gate.
     */
    private final BiConsumer<String, String> onSaved;

    /**
     * Working copy of the condition groups; the class comment says groups combine with OR.
     * ConditionBlocks hold the very GateCondition objects stored here and write into them during
     * sync, so these lists always hold the latest synced values.
     */
    private final List<List<GateCondition>> groups = new ArrayList<>();
    private GateMode mode;
    /**
     * Text of the id and dimensions fields. It is kept here because the EditBoxes are recreated on
     * every rebuild and would otherwise lose what was typed.
     */
    private String idValue;
    private String dimensionsValue;

    /**
     * Selected mob availability, or null for none. The availability button's callback replaces it.
     */
    private MobSelector availability;
    private EditBox idField;
    private EditBox dimensionsField;
    private Button modeButton;
    private Button availabilityButton;
    private ConditionsPanel panel;
    private ImageButton saveButton;
    private ImageButton cancelButton;
    private Button addButton;
    /**
     * The EditBox that receives key and character events, chosen through setScreenFocus when a
     * panel widget is clicked.
     */
    private EditBox focusedField;
    /**
     * Error message drawn in red above the bottom buttons. save sets it on failure, and most edits
     * clear it.
     */
    private Component status;
    /**
     * Scroll offset carried across a rebuild; -1 means nothing is pending. rebuildWidgets stores
     * it and init applies it to the new panel.
     */
    private float pendingScroll = -1;

    /**
     * A null source means a new gate. mobId is the mob the editor was opened from, and it may be
     * null.
     */
    public SpawnGateEditScreen(Screen parent, PreviewDataManager data, GateDefinition source, String mobId,
                               BiConsumer<String, String> onSaved) {
        // The title key depends only on whether a source exists, so it matches isNew.
        super(Component.translatable(source == null ? "screen.easy_mob_spawn_control.gates.new_title"
                : "screen.easy_mob_spawn_control.gates.edit_title"));
        this.parent = parent;
        this.data = data;
        this.mobId = mobId;
        this.onSaved = onSaved;
        this.isNew = source == null;
        this.originalId = source == null ? "" : source.id;
        this.mode = source == null ? GateMode.GATE : source.mode;
        if (source == null) {
            // defaultId checks data.spawnGates, so data must be assigned before this line runs.
            this.idValue = defaultId();
            // A new gate starts in the overworld. An existing gate with no dimensions instead
            // shows an empty field.
            this.dimensionsValue = "minecraft:overworld";
            // A new gate belongs to the mob it is created from.
            if (mobId != null && !mobId.isBlank()) {
                this.availability = MobSelector.ofType(mobId);
            }
            // A fresh gate opens with one day condition.
            GateCondition first = new GateCondition();
            first.type = "day";
            List<GateCondition> firstGroup = new ArrayList<>();
            firstGroup.add(first);
            groups.add(firstGroup);
        } else {
            this.idValue = source.id;
            // The availability is taken through copy(), so the selector button's changes go to a
            // separate object, not to the source's field.
            this.availability = source.availability == null ? null : source.availability.copy();
            // Joins the list into editable text, for example [minecraft:overworld,
            // minecraft:the_nether] becomes "minecraft:overworld, minecraft:the_nether". A null or
            // empty list becomes "".
            this.dimensionsValue = source.dimensions == null || source.dimensions.isEmpty()
                    ? "" : String.join(", ", source.dimensions);
            // Each condition goes through the local copy(), so edits made here never touch the
            // source definition's conditions. A null group becomes an empty list.
            for (List<GateCondition> group : source.effectiveGroups()) {
                List<GateCondition> copy = new ArrayList<>();
                if (group != null) for (GateCondition condition : group) copy.add(copy(condition));
                groups.add(copy);
            }
            // At least one group is kept so the panel always shows a group header with its
            // add-condition button.
            if (groups.isEmpty()) groups.add(new ArrayList<>());
        }
    }

    @Override
    protected void init() {
        super.init();
        // Any previously focused EditBox belonged to the discarded panel, so focus is dropped.
        focusedField = null;
        // The bottom bar holds save at x=5, cancel at x=70 and add group at x=140, all 25 pixels
        // above the screen bottom.
        saveButton = NavButton.checkmark(5, this.height - 25, 60, 20, "gui.easy_mob_spawn_control.save", b -> save());
        this.addRenderableWidget(saveButton);
        cancelButton = NavButton.cancel(70, this.height - 25, b -> back());
        this.addRenderableWidget(cancelButton);
        addButton = Button.builder(Component.translatable("screen.easy_mob_spawn_control.gates.add_group"), b -> addGroup())
                .bounds(140, this.height - 25, 110, 20).build();
        this.addRenderableWidget(addButton);
        // The panel covers y=30 down to 30 pixels above the bottom. It is not registered as a
        // widget, so the screen forwards drawing and input to it by hand.
        panel = new ConditionsPanel(0, 30, this.width, this.height - 60);
        // The saved scroll is applied only after the new panel has computed totalHeight, because
        // setScroll clamps against it.
        if (pendingScroll >= 0) {
            panel.setScroll(pendingScroll);
            pendingScroll = -1;
        }
    }

    /**
     * Persists the typed field values and rebuilds the panel so widgets reflect
     * condition add/remove/type changes. Scroll position is preserved.
     */
    @Override
    protected void rebuildWidgets() {
        // Field text and block values must be read before super.rebuildWidgets discards the
        // widgets and calls init, or unsynced typing would be lost.
        syncAll();
        // Remembers the scroll offset so the rebuilt panel opens at the same place.
        if (panel != null) pendingScroll = panel.scrollDistance();
        super.rebuildWidgets();
    }

    /**
     * Copies the live widget values into idValue, dimensionsValue and every GateCondition. Each
     * action that rebuilds, opens a subscreen or saves calls this first.
     */
    private void syncAll() {
        if (idField != null) idValue = idField.getValue();
        if (dimensionsField != null) dimensionsValue = dimensionsField.getValue();
        if (panel != null) panel.sync();
    }

    /**
     * A new group starts with one "day" condition. save rejects any empty group, so a fresh group
     * is valid at once.
     */
    private void addGroup() {
        syncAll();
        GateCondition first = new GateCondition();
        first.type = "day";
        List<GateCondition> group = new ArrayList<>();
        group.add(first);
        groups.add(group);
        status = null;
        rebuildWidgets();
    }

    /**
     * groupIndex was captured when the panel was built. The range check guards against an index
     * that no longer fits after groups changed.
     */
    private void addCondition(int groupIndex) {
        syncAll();
        if (groupIndex < 0 || groupIndex >= groups.size()) return;
        GateCondition first = new GateCondition();
        first.type = "day";
        groups.get(groupIndex).add(first);
        status = null;
        rebuildWidgets();
    }

    /**
     * Removing the last condition of a group leaves that group empty. The group stays in place,
     * and save then reports invalid_group until it is filled or removed.
     */
    private void removeBlock(ConditionBlock block) {
        syncAll();
        if (block.groupIndex >= 0 && block.groupIndex < groups.size()) groups.get(block.groupIndex).remove(block.condition);
        status = null;
        rebuildWidgets();
    }

    /**
     * Removing the only group leaves a single empty group behind, so the panel still has a header
     * and an add button. save rejects that state.
     */
    private void removeGroup(int groupIndex) {
        syncAll();
        if (groupIndex < 0 || groupIndex >= groups.size()) return;
        groups.remove(groupIndex);
        if (groups.isEmpty()) groups.add(new ArrayList<>());
        status = null;
        rebuildWidgets();
    }

    /**
     * Lists every UiType, using its enum name as the option key, its label and its tooltip text.
     */
    private void openTypeSelect(ConditionBlock block) {
        syncAll();
        List<ValueSelectScreen.Option> options = new ArrayList<>();
        for (UiType type : UiType.values()) {
            options.add(new ValueSelectScreen.Option(type.name(), type.label().getString(), Component.translatable(type.tooltipKey).getString()));
        }
        Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                Component.translatable("screen.easy_mob_spawn_control.gates.type"), options,
                name -> {
                    // The chosen name comes from type.name() above, so valueOf maps it back to the
                    // same constant.
                    block.uiType = UiType.valueOf(name);
                    // applyTo rewrites type, target and source right away, and clearValue drops
                    // the id or phases left from the old type. The rebuild then creates a block
                    // laid out for the new type.
                    block.uiType.applyTo(block.condition);
                    // Reset the value fields to their new type's placeholder.
                    block.clearValue();
                    status = null;
                    rebuildWidgets();
                }));
    }

    /**
     * Opens the picker matching the block's selectKind. Each picker hands its choice to
     * block.setValue, which updates both the condition and the visible field.
     */
    private void openSelect(ConditionBlock block) {
        syncAll();
        switch (block.uiType.selectKind) {
            case CATEGORY -> Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                    Component.translatable("screen.easy_mob_spawn_control.gates.select_category"),
                    GateCatalogs.categories(), block::setValue));
            case MOB -> {
                // The mob picker starts with the current id selected only when
                // GateCondition.entityType recognises it. Otherwise it opens with nothing
                // selected.
                Set<String> initial = new LinkedHashSet<>();
                if (block.condition.id != null && GateCondition.entityType(block.condition.id) != null) {
                    initial.add(block.condition.id);
                }
                Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, 1, initial, null,
                        selected -> {
                            // An empty selection leaves the value unchanged. The callback returns
                            // this screen.
                            if (!selected.isEmpty()) block.setValue(selected.get(0));
                            return this;
                        }));
            }
            case ADVANCEMENT -> Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                    Component.translatable("screen.easy_mob_spawn_control.gates.select_advancement"),
                    GateCatalogs.advancements(), block::setValue));
            case WEATHER -> Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                    Component.translatable("screen.easy_mob_spawn_control.gates.select_weather"),
                    GateCatalogs.weathers(), block::setValue));
            case BIOME -> Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                    Component.translatable("screen.easy_mob_spawn_control.gates.select_biome"),
                    GateCatalogs.biomes(), block::setValue));
            case STRUCTURE -> {
                // The structure picker always opens with an empty starting selection, unlike the
                // mob picker.
                StructureSelectScreen screen = new StructureSelectScreen(this, 1, Set.of(),
                        selected -> {
                            if (!selected.isEmpty()) block.setValue(selected.get(0));
                            return this;
                        });
                Minecraft.getInstance().setScreenAndShow(screen);
            }
            case SPAWN_REASON -> Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this,
                    Component.translatable("screen.easy_mob_spawn_control.gates.select_spawn_reason"),
                    GateCatalogs.spawnReasons(), block::setValue));
            // Select buttons are only created when selectKind is not NONE, so a block using NONE
            // never opens a picker here.
            default -> { /* not a selectable condition */ }
        }
    }

    /**
     * Splits the dimensions text on commas into a set, dropping blanks and keeping order. For
     * example "minecraft:overworld, , minecraft:the_end" gives two entries.
     */
    private void openDimensionSelect() {
        syncAll();
        Set<String> selected = new LinkedHashSet<>();
        if (dimensionsValue != null) {
            for (String dimension : dimensionsValue.split(",")) {
                String trimmed = dimension.trim();
                if (!trimmed.isEmpty()) selected.add(trimmed);
            }
        }
        // "*" takes over any other entries, so "minecraft:overworld, *" opens the picker with just
        // {"*"}.
        if (selected.contains("*")) {
            selected.clear();
            selected.add("*");
        }
        Minecraft.getInstance().setScreenAndShow(new DimensionSelectScreen(this, selected, result -> {
            // A result holding "*" becomes exactly "*". An empty result falls back to the
            // overworld, and anything else is joined with ", ".
            if (result.contains("*")) {
                dimensionsValue = "*";
            } else if (result.isEmpty()) {
                dimensionsValue = "minecraft:overworld";
            } else {
                dimensionsValue = String.join(", ", result);
            }
            if (dimensionsField != null) dimensionsField.setValue(dimensionsValue);
        }));
    }

    /**
     * Checks run in order: id, at least one condition, no empty group, id not taken, then each
     * block's values. The first failure sets status and returns, leaving the screen open with the
     * edits kept.
     */
    private void save() {
        syncAll();
        // The id filter already limits characters, so only blankness is checked. A value made only
        // of spaces counts as empty.
        String id = idValue == null ? "" : idValue.trim();
        if (id.isEmpty()) {
            status = Component.translatable("screen.easy_mob_spawn_control.gates.invalid_id");
            return;
        }
        List<List<GateCondition>> synced = groups;
        if (synced.isEmpty() || synced.stream().allMatch(List::isEmpty)) {
            status = Component.translatable("screen.easy_mob_spawn_control.gates.invalid_conditions");
            return;
        }
        for (List<GateCondition> group : synced) {
            if (group.isEmpty()) {
                status = Component.translatable("screen.easy_mob_spawn_control.gates.invalid_group");
                return;
            }
        }
        // Keeping the original id is allowed. Renaming to a key already in spawnGates is refused;
        // for example, renaming "a" to "b" while "b" exists gives duplicate_id.
        boolean duplicate = !id.equals(originalId) && data.spawnGates.containsKey(id);
        if (duplicate) {
            status = Component.translatable("screen.easy_mob_spawn_control.gates.duplicate_id");
            return;
        }

        // panel.blocks were built from groups, and syncAll above has just written their field
        // values into the conditions being checked.
        for (ConditionBlock block : panel.blocks) {
            Component error = validate(block);
            if (error != null) {
                status = error;
                return;
            }
        }

        // A fresh definition stores everything in groups and sets conditions to null. Its
        // conditions are copied, so the working list stays separate from the stored gate.
        GateDefinition gate = new GateDefinition();
        gate.id = id;
        gate.mode = mode;
        // The text becomes a trimmed list, so an empty field stores an empty list.
        gate.dimensions = parseDimensions(dimensionsValue);
        gate.availability = availability == null ? null : availability.copy();
        gate.conditions = null;
        gate.groups = new ArrayList<>();
        for (List<GateCondition> group : synced) {
            List<GateCondition> list = new ArrayList<>();
            for (GateCondition condition : group) list.add(copy(condition));
            gate.groups.add(list);
        }

        // Replace the old entry and move assignments if the id changed.
        data.spawnGates.remove(originalId);
        data.spawnGates.put(id, gate);
        // Assignments follow a renamed gate. A new gate ("" original) or an unchanged id skips
        // this loop.
        if (!originalId.isEmpty() && !originalId.equals(id)) {
            for (GateAssignment assignment : data.spawnGateAssignments) {
                if (originalId.equals(assignment.gate)) assignment.gate = id;
            }
        }
        // A gate created from a mob gets that mob added to the gate's mob set. This does not
        // happen when editing an existing gate.
        if (isNew && mobId != null) {
            Set<String> mobs = data.directGateMobs(id);
            mobs.add(mobId);
            data.setGateMobs(id, mobs);
        }
        if (onSaved != null) onSaved.accept(originalId, id);
        back();
    }

    /**
     * Returns the first problem found for one block, or null when it passes. invalidNumber comes
     * from sync and is checked before condition.isValid.
     */
    private Component validate(ConditionBlock block) {
        GateCondition condition = block.condition;
        if (block.invalidNumber) return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_number");
        if (!condition.isValid()) return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_condition");
        // Kill conditions aimed at a category or mob type need an id that the catalog or entity
        // registry recognises. A "total" target has no id to check.
        if ("kills".equals(condition.type)) {
            if ("category".equals(condition.target) && !GateCatalogs.categoryExists(condition.id)) {
                return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_category");
            }
            if ("type".equals(condition.target) && GateCondition.entityType(condition.id) == null) {
                return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_mob");
            }
        }
        if ("advancement".equals(condition.type) && !GateCatalogs.advancementExists(condition.id)) {
            return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_advancement");
        }
        // Each moon phase must lie in 0..7 inclusive, so "0, 8" fails. parsePhases drops
        // non-numbers, so "0, x" reaches this check as [0] and passes.
        if ("moon_phase".equals(condition.type)) {
            if (condition.phases == null || condition.phases.isEmpty()) {
                return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_moon");
            }
            for (int phase : condition.phases) {
                if (phase < 0 || phase > 7) return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_moon");
            }
        }
        // Weather ignores case and accepts only clear, rain or thunder, so "Rain" passes and
        // "snow" fails.
        if ("weather".equals(condition.type)) {
            if (condition.id == null || (!condition.id.equalsIgnoreCase("clear") && !condition.id.equalsIgnoreCase("rain")
                    && !condition.id.equalsIgnoreCase("thunder"))) {
                return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_weather");
            }
        }
        if ("spawn_reason".equals(condition.type)) {
            boolean known = false;
            // The id is compared with the EntitySpawnReason constant names ignoring case, so
            // "natural" matches NATURAL. A null id matches nothing and is reported as unknown.
            for (EntitySpawnReason reason : EntitySpawnReason.values()) {
                if (reason.name().equalsIgnoreCase(condition.id)) { known = true; break; }
            }
            if (!known) return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_spawn_reason");
        }
        return null;
    }

    private void back() {
        // minecraft is set once the screen has been initialised, so a call made before that does
        // nothing.
        if (minecraft != null) minecraft.setScreenAndShow(parent);
    }

    @Override
    public void onClose() {
        back();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn after super so it sits over the background. status appears 40 pixels
        // above the bottom, just over the button bar.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        if (panel != null) panel.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (status != null) graphics.centeredText(this.font, status, this.width / 2, this.height - 40, 0xFFFF5555);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The bottom buttons are tried before the panel so they take priority. The panel's widgets
        // are not screen children, so they only receive clicks through the panel call below.
        if (saveButton.mouseClicked(event, doubleClick)) return true;
        if (cancelButton.mouseClicked(event, doubleClick)) return true;
        if (addButton.mouseClicked(event, doubleClick)) return true;
        if (panel != null && panel.mouseClicked(event, doubleClick)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The release always goes to the panel, whatever it returns, so a drag ends even when the
        // cursor left the panel.
        if (panel != null) panel.mouseReleased(event);
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (panel != null && panel.mouseDragged(event, dragX, dragY)) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel scrolls the panel only while the cursor is over it. Elsewhere the event goes
        // to the default handling.
        if (panel != null && panel.isMouseOver(mouseX, mouseY)) {
            return panel.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        int keyCode = keyEvent.key();
        // Keys go to the focused field first, but only while it is active and visible.
        if (focusedField != null && focusedField.active && focusedField.visible) {
            if (focusedField.keyPressed(keyEvent)) return true;
            // Backspace and Escape are consumed even when the field ignores them, so Escape while
            // typing does not reach the default handling that closes the screen.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_ESCAPE) return true;
        }
        return super.keyPressed(keyEvent);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (focusedField != null && focusedField.active && focusedField.visible) {
            return focusedField.charTyped(event);
        }
        return super.charTyped(event);
    }

    /**
     * Keeps at most one EditBox focused. Passing null clears focus, which happens when a
     * non-EditBox panel widget is clicked.
     */
    private void setScreenFocus(EditBox field) {
        if (focusedField != null) focusedField.setFocused(false);
        focusedField = field;
        if (field != null) field.setFocused(true);
    }

    /**
     * Any mode other than UNLOCK is labelled as a gate.
     */
    private Component modeLabel() {
        return Component.translatable(mode == GateMode.UNLOCK
                ? "screen.easy_mob_spawn_control.gates.mode_unlock"
                : "screen.easy_mob_spawn_control.gates.mode_gate");
    }

    /**
     * Uses the mob id as the base, or "gate" when there is none, and adds a numeric suffix until
     * the key is free. For example, with "minecraft:zombie" and "minecraft:zombie_2" taken, the
     * result is "minecraft:zombie_3".
     */
    private String defaultId() {
        String base = mobId != null && !mobId.isBlank() ? mobId : "gate";
        String id = base;
        int index = 2;
        while (data.spawnGates.containsKey(id)) id = base + "_" + index++;
        return id;
    }

    /**
     * Copies field by field and builds a new phases list, so changing the copy's phases never
     * changes the source's list.
     */
    private static GateCondition copy(GateCondition source) {
        GateCondition copy = new GateCondition();
        copy.type = source.type;
        copy.min = source.min;
        copy.max = source.max;
        copy.id = source.id;
        copy.target = source.target;
        copy.source = source.source;
        copy.radius = source.radius;
        copy.holder = source.holder;
        copy.phases = source.phases == null ? null : new ArrayList<>(source.phases);
        return copy;
    }

    /**
     * Splits on commas and trims, skipping blanks. For example " a, ,b " gives [a, b], and null
     * gives an empty list.
     */
    private static List<String> parseDimensions(String value) {
        List<String> dimensions = new ArrayList<>();
        if (value == null) return dimensions;
        for (String part : value.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) dimensions.add(trimmed);
        }
        return dimensions;
    }

    /**
     * Returns null for blank or unparsable text. sync handles empty text on its own, so null from
     * here on non-empty input marks a bad number.
     */
    private static Double parseDouble(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Whole numbers are shown without a decimal part and others as Double text. For example 5.0
     * gives "5" and 2.5 gives "2.5". Infinite values skip the long conversion.
     */
    private static String number(Double value) {
        if (value == null) return "";
        return value == Math.floor(value) && !Double.isInfinite(value)
                ? String.valueOf(value.longValue()) : String.valueOf(value);
    }

    /**
     * Trims text and turns an empty result into null, so a blank value field stores no id.
     */
    private static String blankToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Splits on any run of commas or whitespace, so "0, 4" and "0 4" both give [0, 4]. A leading
     * separator yields an empty first part, which the isBlank check skips. If nothing parses, the
     * result is null, so "a" gives null.
     */
    private static List<Integer> parsePhases(String value) {
        if (value == null || value.isBlank()) return null;
        List<Integer> phases = new ArrayList<>();
        for (String part : value.split("[,\\s]+")) {
            if (part.isBlank()) continue;
            try {
                phases.add(Integer.parseInt(part));
            } catch (NumberFormatException ignored) {
            }
        }
        return phases.isEmpty() ? null : phases;
    }

    /**
     * Reverses parsePhases for display, turning [0, 4] into "0, 4".
     */
    private static String phasesText(List<Integer> phases) {
        if (phases == null || phases.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phases.size(); i++) {
            if (i > 0) builder.append(", ");
            builder.append(phases.get(i));
        }
        return builder.toString();
    }

    /**
     * Placeholder text drawn over an EditBox while it is empty and not focused.
     */
    private static final class Hint {
        private final EditBox field;
        private final Component text;

        private Hint(EditBox field, Component text) {
            this.field = field;
            this.text = text;
        }
    }

    /**
     * baseY is the unscrolled position. y is recomputed from it on every updatePositions call.
     */
    private static final class Label {
        private final Component text;
        private final int x;
        private final int baseY;
        private final int color;
        private int y;

        private Label(Component text, int x, int y, int color) {
            this.text = text;
            this.x = x;
            this.baseY = y;
            this.color = color;
            this.y = y;
        }
    }

    /** Scrollable list of the gate fields, group headers, OR separators, condition blocks and "add condition" buttons. */
    private final class ConditionsPanel extends MiscScrollPanel {
        /**
         * allWidgets and baseYs are parallel lists: the entry at index i in baseYs is the
         * unscrolled Y of widget i. Every add must go through panelAdd or addFixed to keep them
         * aligned.
         */
        private final List<AbstractWidget> allWidgets = new ArrayList<>();
        private final List<Integer> baseYs = new ArrayList<>();
        private final List<Label> labels = new ArrayList<>();
        private final List<Hint> hints = new ArrayList<>();
        private final List<ConditionBlock> blocks = new ArrayList<>();
        /**
         * Total content height in pixels, from the panel top to the last group plus an 8-pixel
         * margin. It drives scroll clamping and the scrollbar.
         */
        private int totalHeight;

        ConditionsPanel(int x, int y, int width, int height) {
            super(x, y, width, height);
            // The panel builds its content straight away, which assigns the outer screen's field
            // and button references.
            rebuild();
        }

        /**
         * Lays content out top-down, with current as the offset from the panel's y. Rows sit at 10
         * (id), 35 (mode), 60 (dimensions) and 85 (availability). After availability's extra gap
         * the groups title is at 115 and the first group header at 135.
         */
        private void rebuild() {
            allWidgets.clear();
            baseYs.clear();
            labels.clear();
            hints.clear();
            blocks.clear();
            // Centres the column; a 400-pixel-wide panel gives cx = 100.
            int cx = (width - FIELD_WIDTH) / 2;
            int h = FIELD_HEIGHT;
            int current = PAD;

            // Accepts letters, digits, '_', '.', ':' and '-'. Empty text is allowed so the field
            // can be cleared while typing, and save rejects it afterwards.
            idField = new FilteredEditBox(font, cx, y + current, FIELD_WIDTH, h, Component.empty(),
                    text -> text.isEmpty() || text.matches("[a-zA-Z0-9_.:\\-]+"));
            idField.setMaxLength(64);
            idField.setValue(idValue);
            idField.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.id")));
            addFixed(idField, Component.translatable("screen.easy_mob_spawn_control.gates.id"), cx, current);
            current += h + ROW;

            modeButton = Button.builder(modeLabel(), b -> {
                // Toggling mode only changes the field and the button text, so no rebuild is
                // needed.
                mode = mode == GateMode.GATE ? GateMode.UNLOCK : GateMode.GATE;
                b.setMessage(modeLabel());
            }).bounds(cx, y + current, FIELD_WIDTH, h).build();
            modeButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.mode")));
            addFixed(modeButton, Component.translatable("screen.easy_mob_spawn_control.gates.mode"), cx, current);
            current += h + ROW;

            // Narrowed by 24 pixels so the picker button fits at the column's right edge.
            dimensionsField = new EditBox(font, cx, y + current, FIELD_WIDTH - SELECT_BUTTON_SIZE - 4, h, Component.empty());
            dimensionsField.setMaxLength(256);
            dimensionsField.setValue(dimensionsValue);
            dimensionsField.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.dimensions")));
            addFixed(dimensionsField, Component.translatable("screen.easy_mob_spawn_control.gates.dimensions"), cx, current);
            addHint(dimensionsField, Component.literal("minecraft:overworld"));
            ImageButton dimensionSelect = new ImageButton(SELECT_TEXTURE,
                    cx + FIELD_WIDTH - SELECT_BUTTON_SIZE, y + current, b -> openDimensionSelect());
            dimensionSelect.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.select")));
            panelAdd(dimensionSelect);
            current += h + ROW;

            // Syncs first because the availability picker takes over the screen, and typed text
            // would otherwise be lost on return. The callback updates both the selector and this
            // button's text.
            availabilityButton = Button.builder(Component.literal(MobAvailability.describe(availability)), b -> {
                syncAll();
                MobAvailability.open(SpawnGateEditScreen.this, availability, selector -> {
                    availability = selector;
                    if (availabilityButton != null) availabilityButton.setMessage(Component.literal(MobAvailability.describe(selector)));
                });
            }).bounds(cx, y + current, FIELD_WIDTH, h).build();
            availabilityButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.availability_tip")));
            addFixed(availabilityButton, Component.translatable("gui.easy_mob_spawn_control.available_to_label"), cx, current);
            current += h + 10;

            labels.add(new Label(Component.translatable("screen.easy_mob_spawn_control.gates.groups_title"), cx, y + current, 0xFFFFFFFF));
            // This button does nothing when clicked; it exists for its tooltip and is drawn
            // without a background.
            ImageButton groupsHelp = new ImageButton(HELP_TEXTURE, cx - 24, y + current - 6, b -> {});
            groupsHelp.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.groups")));
            groupsHelp.drawBackground = false;
            panelAdd(groupsHelp);
            current += 20;
            // Each group adds an OR label (except the first), a header with the group number, an X
            // button when more than one group exists, an add-condition button, then its blocks
            // with 8 pixels after each. Each group ends with a 4-pixel gap.
            for (int group = 0; group < groups.size(); group++) {
                List<GateCondition> conditions = groups.get(group);
                // Copied into a final local so the button lambdas capture this group's index. Any
                // change to groups triggers a full rebuild, so the captured indexes stay current.
                final int groupIndex = group;
                if (group > 0) {
                    labels.add(new Label(Component.literal("OR"), cx + (FIELD_WIDTH - font.width("OR")) / 2,
                            y + current, 0xFFFFFF00));
                    current += 12;
                }
                labels.add(new Label(Component.translatable("screen.easy_mob_spawn_control.gates.group",
                        group + 1), cx, y + current, 0xFFFFFF00));
                if (groups.size() > 1) {
                    Button removeGroup = Button.builder(Component.literal("X"),
                            b -> removeGroup(groupIndex)).bounds(cx + FIELD_WIDTH + 5, y + current - 6, 18, 18).build();
                    panelAdd(removeGroup);
                }
                current += 16;
                Button addCondition = Button.builder(Component.translatable("screen.easy_mob_spawn_control.gates.add_condition"),
                        b -> addCondition(groupIndex)).bounds(cx, y + current, 120, h).build();
                panelAdd(addCondition);
                current += h + ROW;

                for (int index = 0; index < conditions.size(); index++) {
                    ConditionBlock block = new ConditionBlock(this, conditions.get(index), groupIndex, index, cx, y + current);
                    blocks.add(block);
                    current += block.height + 8;
                }
                current += 4;
            }
            totalHeight = current + 8;
            // Applies the current scroll at once so the new widgets start in the right place.
            updatePositions((int) scrollDistance);
        }

        /**
         * Records the widget and puts its label right-aligned 8 pixels left of the column. For
         * example, a label 30 pixels wide with cx = 100 starts at x = 62. The +6 drops the text
         * into the 20-pixel row.
         */
        private void addFixed(AbstractWidget widget, Component label, int cx, int current) {
            allWidgets.add(widget);
            baseYs.add(widget.getY());
            int labelX = cx - 8 - font.width(label);
            labels.add(new Label(label, labelX, widget.getY() + 6, 0xFFFFFFFF));
        }

        /**
         * The widget's Y at creation becomes its base, so widgets must be placed at their
         * unscrolled position before being added.
         */
        private void panelAdd(AbstractWidget widget) {
            allWidgets.add(widget);
            baseYs.add(widget.getY());
        }

        private void addHint(EditBox field, Component text) {
            hints.add(new Hint(field, text));
        }

        /**
         * Has each block write its fields into its GateCondition. It is called from the outer
         * syncAll.
         */
        void sync() {
            for (ConditionBlock block : blocks) block.sync();
        }

        /**
         * Clamps to 0..max(0, totalHeight - height). With totalHeight 500 and height 300, a
         * request of 350 becomes 200.
         */
        void setScroll(float value) {
            float max = Math.max(0, totalHeight - height);
            scrollDistance = Math.max(0, Math.min(value, max));
            updatePositions((int) scrollDistance);
        }

        @Override
        protected int contentHeight() {
            return totalHeight;
        }

        @Override
        protected List<AbstractWidget> widgets() {
            return allWidgets;
        }

        @Override
        protected void updatePositions(int scroll) {
            // Widgets are shifted by setY; base positions already include the panel's y, because
            // rows were built at y + current.
            for (int i = 0; i < allWidgets.size(); i++) allWidgets.get(i).setY(baseYs.get(i) - scroll);
            for (Label label : labels) label.y = label.baseY - scroll;
        }

        @Override
        protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Labels draw first, then widgets, then hints, so placeholders appear on top of their
            // empty fields.
            for (Label label : labels) {
                graphics.text(font, label.text, label.x, label.y, label.color, false);
            }
            for (AbstractWidget widget : allWidgets) {
                if (widget.visible) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
            for (Hint hint : hints) {
                // A hint shows only while its field is empty and not focused, so it disappears
                // once the user clicks in to type.
                if (hint.field.getValue().isEmpty() && hint.field != focusedField) {
                    graphics.text(font, hint.text, hint.field.getX() + 4, hint.field.getY() + 6, 0xFF808080, false);
                }
            }
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // The scissor clips content to the panel rectangle, so rows scrolled past either edge
            // are cut off.
            graphics.enableScissor(x, y, x + width, y + height);
            // Positions are refreshed every frame, so a scrollDistance changed by the base class
            // shows without a separate call.
            updatePositions((int) scrollDistance);
            renderContent(graphics, mouseX, mouseY, partialTick);
            graphics.disableScissor();

            int content = contentHeight();
            int overflow = content - height;
            if (overflow > 0) {
                // The thumb is proportional but at least 24 pixels and no taller than the panel.
                // With height 300 and content 600 it is 150, and at scroll 150 of overflow 300 it
                // starts 75 pixels down.
                int barHeight = Math.max(24, height * height / Math.max(1, content));
                barHeight = Math.min(barHeight, height);
                int barY = y + (int) ((height - barHeight) * (scrollDistance / overflow));
                graphics.fill(x + width - 6, y, x + width, y + height, 0x80000000);
                graphics.fill(x + width - 6, barY, x + width, barY + barHeight, 0xFFC0C0C0);
            }
        }

        @Override
        protected void onWidgetClicked(AbstractWidget widget) {
            // Clicking an EditBox focuses it, and clicking any other panel widget clears text
            // focus.
            setScreenFocus(widget instanceof EditBox editBox ? editBox : null);
        }
    }

    /** One condition: type selector, value fields, and a select button where applicable. */
    private final class ConditionBlock {
        /**
         * The same object stored in groups, so sync and setValue change the gate's working state
         * directly.
         */
        private final GateCondition condition;
        private final int groupIndex;
        /**
         * Read from the condition on construction. Only rebuilt blocks reflect a type change made
         * through the type picker.
         */
        private UiType uiType;
        /**
         * The min, max and value fields are null when the current type has no such row. sync then
         * clears the matching condition fields.
         */
        private final EditBox minField;
        private final EditBox maxField;
        private final EditBox valueField;
        private final Button sourceButton;
        /**
         * Holds only "player", "credited" or "any"; the constructor turns anything else into
         * "credited".
         */
        private String sourceValue;
        /**
         * Block height without the 8-pixel gap that rebuild adds after it.
         */
        private final int height;
        /**
         * Set by sync when a non-empty min or max fails to parse. validate reports it before any
         * other check.
         */
        private boolean invalidNumber;

        /**
         * Stacks rows: a 14-pixel title, then the type row and any source, min, max and value
         * rows, at 25 pixels each. KILLS_TYPE uses every row, so its height is 14 + 25 × 5 = 139,
         * while DAY has 14 + 75 = 89.
         */
        ConditionBlock(ConditionsPanel panel, GateCondition condition, int groupIndex, int index, int cx, int screenY) {
            this.condition = condition;
            this.groupIndex = groupIndex;
            this.uiType = UiType.from(condition);

            Component typeTooltip = Component.translatable(uiType.tooltipKey);
            Component boundsTooltip = Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.bounds");
            int h = FIELD_HEIGHT;
            int current = 0;
            panel.labels.add(new Label(Component.translatable("screen.easy_mob_spawn_control.gates.condition",
                    index + 1), cx, screenY + current, 0xFFFFFFFF));
            current += 14;

            Button typeButton = Button.builder(uiType.label(), b -> openTypeSelect(this))
                    .bounds(cx, screenY + current, FIELD_WIDTH, h).build();
            typeButton.setTooltip(Tooltip.create(typeTooltip));
            panel.panelAdd(typeButton);
            addLeftLabel(panel, Component.translatable("screen.easy_mob_spawn_control.gates.type"), cx, screenY + current);
            current += h + ROW;

            if (uiType.usesSource()) {
                // A missing source shows as "credited", and unknown text is coerced to the same
                // value.
                this.sourceValue = condition.source == null ? "credited" : condition.source;
                if (!sourceValue.equals("player") && !sourceValue.equals("credited") && !sourceValue.equals("any")) {
                    sourceValue = "credited";
                }
                sourceButton = Button.builder(sourceLabel(), b -> cycleSource())
                        .bounds(cx, screenY + current, FIELD_WIDTH, h).build();
                sourceButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.source")));
                panel.panelAdd(sourceButton);
                addLeftLabel(panel, Component.translatable("screen.easy_mob_spawn_control.gates.source"), cx, screenY + current);
                current += h + ROW;
            } else {
                sourceButton = null;
            }

            if (uiType.usesBounds()) {
                minField = new EditBox(font, cx, screenY + current, FIELD_WIDTH, h, Component.empty());
                minField.setMaxLength(32);
                // number() shows whole bounds without ".0", and a null bound leaves the field
                // empty so the "no limit" hint appears.
                minField.setValue(number(condition.min));
                minField.setTooltip(Tooltip.create(boundsTooltip));
                panel.panelAdd(minField);
                panel.addHint(minField, Component.translatable("screen.easy_mob_spawn_control.gates.hint.no_limit"));
                addLeftLabel(panel, Component.translatable("screen.easy_mob_spawn_control.gates.min"), cx, screenY + current);
                current += h + ROW;

                maxField = new EditBox(font, cx, screenY + current, FIELD_WIDTH, h, Component.empty());
                maxField.setMaxLength(32);
                maxField.setValue(number(condition.max));
                maxField.setTooltip(Tooltip.create(boundsTooltip));
                panel.panelAdd(maxField);
                panel.addHint(maxField, Component.translatable("screen.easy_mob_spawn_control.gates.hint.no_limit"));
                addLeftLabel(panel, Component.translatable("screen.easy_mob_spawn_control.gates.max"), cx, screenY + current);
                current += h + ROW;
            } else {
                minField = null;
                maxField = null;
            }

            if (uiType.usesValue()) {
                boolean hasSelect = uiType.selectKind != SelectKind.NONE;
                int valueWidth = hasSelect ? FIELD_WIDTH - SELECT_BUTTON_SIZE - 4 : FIELD_WIDTH;
                valueField = new EditBox(font, cx, screenY + current, valueWidth, h, Component.empty());
                valueField.setMaxLength(160);
                // The moon type edits phases as comma-separated text; every other value type edits
                // condition.id.
                valueField.setValue(uiType == UiType.MOON ? phasesText(condition.phases)
                        : condition.id == null ? "" : condition.id);
                valueField.setTooltip(Tooltip.create(typeTooltip));
                panel.panelAdd(valueField);
                panel.addHint(valueField, Component.literal(uiType.hint));
                addLeftLabel(panel, uiType.valueLabel(), cx, screenY + current);

                if (hasSelect) {
                    ImageButton select = new ImageButton(SELECT_TEXTURE, cx + FIELD_WIDTH - SELECT_BUTTON_SIZE,
                            screenY + current, b -> openSelect(this));
                    select.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.select")));
                    panel.panelAdd(select);
                }
                current += h + ROW;
            } else {
                valueField = null;
            }

            this.height = current;

            // Remove button sits beside the type row.
            Button remove = Button.builder(Component.literal("X"), b -> removeBlock(this))
                    .bounds(cx + FIELD_WIDTH + 5, screenY + 14, 18, 18).build();
            panel.panelAdd(remove);
        }

        /**
         * Same placement rule as addFixed: right-aligned 8 pixels left of the column and 6 pixels
         * down into the row.
         */
        private void addLeftLabel(ConditionsPanel panel, Component label, int cx, int screenY) {
            panel.labels.add(new Label(label, cx - 8 - font.width(label), screenY + 6, 0xFFFFFFFF));
        }

        /**
         * Cycles player → credited → any → player. The condition is updated at once and only the
         * button text changes, so no rebuild happens.
         */
        private void cycleSource() {
            sourceValue = switch (sourceValue) {
                case "player" -> "credited";
                case "credited" -> "any";
                default -> "player";
            };
            condition.source = sourceValue;
            if (sourceButton != null) sourceButton.setMessage(sourceLabel());
            status = null;
        }

        private Component sourceLabel() {
            return Component.translatable("screen.easy_mob_spawn_control.gates.source." + sourceValue);
        }

        void sync() {
            // applyTo runs on every sync. It re-asserts type and target and always clears radius
            // and holder, so this editor never keeps values in those fields.
            uiType.applyTo(condition);
            if (sourceButton != null) condition.source = sourceValue;
            else condition.source = null;
            invalidNumber = false;
            // An empty bound means no limit (null). Unparsable text also stores null but sets
            // invalidNumber, so "abc" in min is reported on save and not silently treated as no
            // limit.
            if (minField != null && maxField != null) {
                String minRaw = minField.getValue().trim();
                if (minRaw.isEmpty()) {
                    condition.min = null;
                } else {
                    condition.min = parseDouble(minRaw);
                    if (condition.min == null) invalidNumber = true;
                }
                String maxRaw = maxField.getValue().trim();
                if (maxRaw.isEmpty()) {
                    condition.max = null;
                } else {
                    condition.max = parseDouble(maxRaw);
                    if (condition.max == null) invalidNumber = true;
                }
            } else {
                condition.min = null;
                condition.max = null;
            }
            if (valueField != null) {
                // The moon type stores its phases and clears the id. Other types store the trimmed
                // id and clear phases, so only one of the two is ever set.
                if (uiType == UiType.MOON) {
                    condition.id = null;
                    condition.phases = parsePhases(valueField.getValue());
                } else {
                    condition.id = blankToNull(valueField.getValue());
                    condition.phases = null;
                }
            } else {
                condition.id = null;
                condition.phases = null;
            }
        }

        /**
         * Used by the picker callbacks. It writes both the condition and the field so the next
         * sync reads the same value back.
         */
        void setValue(String id) {
            condition.id = id;
            if (valueField != null) valueField.setValue(id);
        }

        /**
         * Clears both value fields of the condition and blanks the visible text, so the new type's
         * hint shows.
         */
        void clearValue() {
            condition.id = null;
            condition.phases = null;
            if (valueField != null) valueField.setValue("");
        }
    }

    /**
     * Which picker a block's select button opens. NONE means the value field gets no select
     * button.
     */
    private enum SelectKind {NONE, CATEGORY, MOB, ADVANCEMENT, WEATHER, BIOME, STRUCTURE, SPAWN_REASON}

    /** User-facing condition type; several map onto the JSON `kills` type. */
    private enum UiType {
        /**
         * Arguments in order: label key suffix, JSON type, kills target, placeholder hint,
         * bounds/value/source flags, picker kind and tooltip key. The three KILLS_* constants
         * share JSON type "kills" and differ only by target.
         */
        DAY("day", "day", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.day"),
        WORLD_AGE("world_age", "world_age", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.world_age"),
        DISTANCE("distance", "distance_from_center", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.distance"),
        PLAYER_Y("player_y", "player_height", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.player_height"),
        MOB_Y("mob_y", "mob_height", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.mob_height"),
        PLAYERS("players", "player_count", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.player_count"),
        KILLS_TOTAL("kills_total", "kills", "total", null, true, false, true, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.kills_total"),
        KILLS_CATEGORY("kills_category", "kills", "category", "monster", true, true, true, SelectKind.CATEGORY,
                "screen.easy_mob_spawn_control.gates.tooltip.kills_category"),
        KILLS_TYPE("kills_type", "kills", "type", "minecraft:zombie", true, true, true, SelectKind.MOB,
                "screen.easy_mob_spawn_control.gates.tooltip.kills_type"),
        XP("xp_level", "xp_level", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.xp_level"),
        ADVANCEMENT("advancement", "advancement", null, "minecraft:story/enter_the_nether", false, true, false,
                SelectKind.ADVANCEMENT, "screen.easy_mob_spawn_control.gates.tooltip.advancement"),
        SCOREBOARD("scoreboard", "scoreboard", null, "objective", true, true, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.scoreboard"),
        FLAG("flag", "flag", null, "flag_name", false, true, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.flag"),
        MOON("moon", "moon_phase", null, "0, 4", false, true, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.moon_phase"),
        LIGHT("light", "light", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.light"),
        BLOCK_LIGHT("block_light", "block_light", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.block_light"),
        SKY_LIGHT("sky_light", "sky_light", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.sky_light"),
        TIME_OF_DAY("time_of_day", "time_of_day", null, null, true, false, false, SelectKind.NONE,
                "screen.easy_mob_spawn_control.gates.tooltip.time_of_day"),
        WEATHER("weather", "weather", null, "clear", false, true, false, SelectKind.WEATHER,
                "screen.easy_mob_spawn_control.gates.tooltip.weather"),
        BIOME("biome", "biome", null, "minecraft:plains", false, true, false, SelectKind.BIOME,
                "screen.easy_mob_spawn_control.gates.tooltip.biome"),
        STRUCTURE("structure", "structure", null, "minecraft:village_plains", false, true, false, SelectKind.STRUCTURE,
                "screen.easy_mob_spawn_control.gates.tooltip.structure"),
        SPAWN_REASON("spawn_reason", "spawn_reason", null, "natural", false, true, false, SelectKind.SPAWN_REASON,
                "screen.easy_mob_spawn_control.gates.tooltip.spawn_reason");

        private final String labelKey;
        /**
         * Type string written into GateCondition.type. Apart from "kills", each value belongs to
         * one constant, which from() relies on.
         */
        private final String jsonType;
        /**
         * Kills target ("total", "category" or "type"), or null for non-kill types. applyTo writes
         * it even when it is null.
         */
        private final String target;
        private final String hint;
        private final boolean bounds;
        private final boolean usesValue;
        private final boolean usesSource;
        private final SelectKind selectKind;
        private final String tooltipKey;

        UiType(String labelKey, String jsonType, String target, String hint, boolean bounds, boolean usesValue,
               boolean usesSource, SelectKind selectKind, String tooltipKey) {
            this.labelKey = labelKey;
            this.jsonType = jsonType;
            this.target = target;
            this.hint = hint;
            this.bounds = bounds;
            this.usesValue = usesValue;
            this.usesSource = usesSource;
            this.selectKind = selectKind;
            this.tooltipKey = tooltipKey;
        }

        boolean usesBounds() {
            return bounds;
        }

        boolean usesValue() {
            return usesValue;
        }

        boolean usesSource() {
            return usesSource;
        }

        Component label() {
            return Component.translatable("screen.easy_mob_spawn_control.gates.type." + labelKey);
        }

        /**
         * Every type with a value row has a label here. The empty default covers only types that
         * show no value field.
         */
        Component valueLabel() {
            return switch (this) {
                case KILLS_CATEGORY -> Component.translatable("screen.easy_mob_spawn_control.gates.category");
                case KILLS_TYPE -> Component.translatable("screen.easy_mob_spawn_control.gates.mob");
                case ADVANCEMENT -> Component.translatable("screen.easy_mob_spawn_control.gates.advancement");
                case SCOREBOARD -> Component.translatable("screen.easy_mob_spawn_control.gates.objective");
                case FLAG -> Component.translatable("screen.easy_mob_spawn_control.gates.flag");
                case MOON -> Component.translatable("screen.easy_mob_spawn_control.gates.phases");
                case WEATHER -> Component.translatable("screen.easy_mob_spawn_control.gates.weather");
                case BIOME -> Component.translatable("screen.easy_mob_spawn_control.gates.biome");
                case STRUCTURE -> Component.translatable("screen.easy_mob_spawn_control.gates.structure");
                case SPAWN_REASON -> Component.translatable("screen.easy_mob_spawn_control.gates.spawn_reason");
                default -> Component.empty();
            };
        }

        /**
         * Rewrites type and target for this UI type and always clears radius and holder. Source is
         * kept, or defaulted to "credited", for kill types and cleared for all others.
         */
        void applyTo(GateCondition condition) {
            condition.type = jsonType;
            condition.target = target;
            condition.radius = null;
            condition.holder = null;
            if (usesSource) {
                if (condition.source == null) condition.source = "credited";
            } else {
                condition.source = null;
            }
        }

        /**
         * Kill conditions are chosen by target, and any target other than category or type maps to
         * KILLS_TOTAL. Other types match the first constant with the same jsonType, so
         * "distance_from_center" gives DISTANCE. Null or unknown types fall back to DAY.
         */
        static UiType from(GateCondition condition) {
            String type = condition.type == null ? "" : condition.type;
            if ("kills".equals(type)) {
                if ("category".equals(condition.target)) return KILLS_CATEGORY;
                if ("type".equals(condition.target)) return KILLS_TYPE;
                return KILLS_TOTAL;
            }
            for (UiType uiType : values()) {
                if (uiType.jsonType.equals(type)) return uiType;
            }
            return DAY;
        }
    }
}

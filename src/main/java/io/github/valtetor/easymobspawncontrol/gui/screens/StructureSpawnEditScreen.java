/*
 * Builds a client form for creating or editing one structure spawn group in the preview map owned
 * by SpawnControlScreen. The constructor records the group being edited and an optional preset
 * mob, and init lays out the widgets and fills them from the stored group or from defaults. Field
 * values are copied into the saved* fields before every widget rebuild and written back
 * afterwards, so typed input survives. Picks made in StructureSelectScreen and SpawnRulesScreen
 * arrive through callbacks as pending values that rebuildWidgets applies. save validates the form,
 * stores a new Storage.StructureSpawn, moves assignments on a rename and returns to the parent
 * screen.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.MobSelector;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.StructureListCache;
import io.github.valtetor.easymobspawncontrol.gui.WidgetUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class StructureSpawnEditScreen extends Screen {

    /**
     * Owns the preview spawn and assignment maps that this screen reads and writes; parent may be
     * null, in which case every exit goes back to this screen instead.
     */
    private final SpawnControlScreen spawnControlScreen;
    private final StructureSpawnsScreen parent;
    /**
     * Null for a new group; otherwise it exempts the group's own ID from the duplicate check and
     * detects a rename in save.
     */
    private final String originalSpawnId;
    /**
     * When set, it supplies the default Name/ID and category, and turns on red highlighting of a
     * category that differs from the mob's own.
     */
    @Nullable
    private final String presetMobId;

    private EditBox spawnNameField;
    private EditBox structureField;
    private EditBox ruleField;
    private EditBox weightField;
    private EditBox minField;
    private EditBox maxField;
    private Button categoryButton;
    private Button saveButton;
    private Button availabilityButton;
    /**
     * May be null; save stores a copy, so the stored group never holds the same instance this
     * screen keeps editing.
     */
    private MobSelector availability;

    /**
     * Null until save rejects the input; then drawn in red near the bottom of the screen.
     */
    private Component status;

    /**
     * Candidate IDs for the autocomplete hint, in list order; setAllStructureIds can replace them
     * after construction.
     */
    private final List<String> allStructureIds = new ArrayList<>();
    /**
     * The remaining suffix of the first ID that starts with the typed text, or empty when nothing
     * matches.
     */
    private String structureHint = "";

    /**
     * Comma-joined result from StructureSelectScreen; rebuildWidgets consumes it once and sets it
     * back to null.
     */
    private String selectScreenStructures = null;

    /**
     * selectedCategory is what save stores; defaultCategory is the baseline that decides the
     * button colour in preset-mob mode.
     */
    private MobCategory selectedCategory;
    private MobCategory defaultCategory;

    /**
     * Snapshot of the form taken by saveCurrentValues just before widgets are rebuilt and written
     * back by restoreFields.
     */
    private String savedSpawnName = "";
    private String savedStructureText = "";
    private String savedRuleText = "";
    private String savedWeight = "";
    private String savedMin = "";
    private String savedMax = "";
    private MobCategory savedSelectedCategory = null;
    private MobCategory savedDefaultCategory = null;

    /**
     * Pending rule pick: null means nothing is pending, while an empty string means the picker
     * returned no rule and the field must be cleared.
     */
    private @Nullable String selectedRuleText = null;

    public StructureSpawnEditScreen(SpawnControlScreen spawnControlScreen, StructureSpawnsScreen parent, String groupId) {
        this(spawnControlScreen, parent, groupId, null);
    }

    public StructureSpawnEditScreen(SpawnControlScreen spawnControlScreen, StructureSpawnsScreen parent, String groupId, @Nullable String presetMobId) {
        super(groupId != null
                ? Component.translatable("screen.easy_mob_spawn_control.edit_structure_spawn")
                : Component.translatable("screen.easy_mob_spawn_control.new_structure_spawn"));
        this.spawnControlScreen = spawnControlScreen;
        this.parent = parent;
        this.originalSpawnId = groupId;
        this.presetMobId = presetMobId;
        // An existing group keeps a copy of its availability; a new group for a preset mob defaults to that mob type.
        if (groupId != null && spawnControlScreen.getPreviewStructureSpawns().containsKey(groupId)) {
            Storage.StructureSpawn existing = spawnControlScreen.getPreviewStructureSpawns().get(groupId);
            this.availability = existing.availability == null ? null : existing.availability.copy();
        } else if (presetMobId != null && !presetMobId.isBlank()) {
            this.availability = MobSelector.ofType(presetMobId);
        }

        // Runs before any widget exists, so updateStructureHint("") only resets the hint.
        loadAllStructureIds();
        updateStructureHint("");
    }

    /**
     * Fills {@link #allStructureIds} from the shared {@link StructureListCache},
     * falling back to the client-synced Structure registry when the cache is
     * empty, and requests a cache refresh.
     */
    private void loadAllStructureIds() {
        allStructureIds.clear();
        allStructureIds.addAll(StructureListCache.get());
        if (allStructureIds.isEmpty()) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                // If the client has no Structure registry the list stays empty and no hint is ever
                // shown until setAllStructureIds supplies IDs.
                Registry<Structure> structureRegistry = level.registryAccess().lookup(Registries.STRUCTURE).orElse(null);
                if (structureRegistry != null) {
                    allStructureIds.addAll(structureRegistry.keySet().stream()
                            .map(Identifier::toString)
                            .sorted()
                            .toList());
                }
            }
        }
        StructureListCache.request();
    }

    /**
     * Replaces the candidate IDs; the hint is recomputed only once init has created the structure
     * field, because before that it is null.
     */
    public void setAllStructureIds(List<String> structures) {
        allStructureIds.clear();
        allStructureIds.addAll(structures);
        if (structureField != null) {
            updateStructureHint(structureField.getValue().toLowerCase(Locale.ROOT));
        }
    }

    @Override
    protected void init() {
        super.init();

        // Centres a 150-pixel column with rows 24 pixels apart from y = 22; for a width of 400, x
        // = 125 and the category row sits at 22 + 7 × 24 = 190.
        int x = this.width / 2 - 75;
        int y = 22;
        int w = 150;
        int gap = 24;

        // Name/ID
        spawnNameField = new FilteredEditBox(this.font, x, y, w, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("[a-zA-Z0-9_.:\\-]+"));
        spawnNameField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.name_id_field")));
        spawnNameField.setMaxLength(128);
        addRenderableWidget(spawnNameField);

        // Available to
        availabilityButton = Button.builder(Component.literal(MobAvailability.describe(availability)), b ->
                MobAvailability.open(this, availability, selector -> {
                    // Stores the selector returned by the availability editor and relabels the
                    // button; the null check covers a callback arriving before the button exists.
                    availability = selector;
                    if (availabilityButton != null) {
                        availabilityButton.setMessage(Component.literal(MobAvailability.describe(selector)));
                    }
                })).bounds(x, y + gap, w, 20).build();
        availabilityButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.availability_tip")));
        addRenderableWidget(availabilityButton);

        // Structure ID
        structureField = new FilteredEditBox(this.font, x, y + gap * 2, w, 20, Component.empty(), text -> {
            // Accepts lowercase IDs plus the separators , # * / ; and recomputes the hint only for
            // accepted text, so the hint follows each allowed edit.
            boolean allow = text.isEmpty() || text.matches("[a-z0-9_:,.#*/;\\-]+");
            if (allow) {
                updateStructureHint(text.toLowerCase(Locale.ROOT));
            }
            return allow;
        });
        // No length limit, because the field holds a whole comma-separated list of structure IDs.
        structureField.setMaxLength(Integer.MAX_VALUE);
        structureField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.structure_field")));

        addRenderableWidget(structureField);

        addRenderableWidget(new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                structureField.getX() + structureField.getWidth() + 3, structureField.getY(),
                button -> Minecraft.getInstance().setScreenAndShow(new StructureSelectScreen(this, Integer.MAX_VALUE, parseStructureList(structureField.getValue()), structures -> {
                    selectScreenStructures = String.join(",", structures);
                    savedStructureText = selectScreenStructures;
                    return this;
                }))));

        // Spawn rule
        ruleField = new FilteredEditBox(this.font, x, y + gap * 3, w, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("[a-z0-9_:,.#*/\\-]+"));
        ruleField.setMaxLength(128);
        ruleField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.assigned_rule")));
        addRenderableWidget(ruleField);

        addRenderableWidget(new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                ruleField.getX() + ruleField.getWidth() + 3, ruleField.getY(),
                button -> {
                    // The current rule becomes a one-element preselection, or none when the field
                    // is empty.
                    Set<String> selected = ruleField.getValue().isEmpty() ? Set.of() : Set.of(ruleField.getValue());
                    Minecraft.getInstance().setScreenAndShow(new SpawnRulesScreen(spawnControlScreen, this, "structure_spawn", selected, rules -> {
                        if (!rules.isEmpty()) {
                            // Only the first returned rule is kept, since the field holds a single
                            // rule.
                            selectedRuleText = rules.iterator().next();
                        } else {
                            selectedRuleText = "";
                        }
                    }));
                }));

        // Weight
        weightField = new FilteredEditBox(this.font, x, y + gap * 4, w, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("\\d+"));
        weightField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.spawn_weight_tip")));
        weightField.setMaxLength(4);
        addRenderableWidget(weightField);

        // Min count
        minField = new FilteredEditBox(this.font, x, y + gap * 5, w, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("\\d+"));
        minField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.biome_spawn_min")));
        minField.setMaxLength(3);
        addRenderableWidget(minField);

        // Max count
        maxField = new FilteredEditBox(this.font, x, y + gap * 6, w, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("\\d+"));
        maxField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.biome_spawn_max")));
        maxField.setMaxLength(3);
        addRenderableWidget(maxField);

        // Category button
        categoryButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.category"), btn -> toggleCategory())
                .bounds(x, y + gap * 7, w, 20).build();
        addRenderableWidget(categoryButton);

        // Save / Cancel
        saveButton = NavButton.checkmark(5, this.height - 25, 60, 20,"gui.easy_mob_spawn_control.save", b -> save());
        addRenderableWidget(saveButton);
        addRenderableWidget(NavButton.cancel(70, this.height - 25,
                b -> Minecraft.getInstance().setScreenAndShow(parent != null ? parent : spawnControlScreen)));

        // Fill existing group if editing
        if (originalSpawnId != null && spawnControlScreen.getPreviewStructureSpawns().containsKey(originalSpawnId)) {
            fillFromGroup(originalSpawnId, spawnControlScreen.getPreviewStructureSpawns().get(originalSpawnId));
            if (presetMobId != null) {
                // Identifier.tryParse is used here rather than Identifier.parse, and if no entity
                // type is found the stored category stays as the default.
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(presetMobId)).orElse(null);
                if (type != null) {
                    defaultCategory = type.getCategory();
                }
                refreshCategoryButton();
            } else {
                resetCategory();
            }
        } else {
            // New group: with a preset mob the Name/ID gets a free variant of the mob ID, and the
            // category comes from the entity type, falling back to CREATURE when the type is
            // unknown or parsing throws.
            clearFields();
            if (presetMobId != null) {
                spawnNameField.setValue(defaultGroupId(presetMobId));
                try {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(presetMobId)).orElse(null);
                    selectedCategory = type != null ? type.getCategory() : MobCategory.CREATURE;
                } catch (Exception e) {
                    selectedCategory = MobCategory.CREATURE;
                }
                defaultCategory = selectedCategory;
                refreshCategoryButton();
            } else {
                resetCategory();
            }
        }
    }

    @Override
    protected void rebuildWidgets() {
        // The snapshot must come first, because super.rebuildWidgets clears the widgets and calls
        // init again, which refills them from the stored group; restoreFields then puts the user's
        // edits back over that.
        saveCurrentValues();
        super.rebuildWidgets();
        restoreFields();
        if (selectScreenStructures != null) {
            structureField.setValue(selectScreenStructures);
            selectScreenStructures = null;
            // Keeps the snapshot in step with the applied pick so a later rebuild does not bring
            // back the old list.
            savedStructureText = structureField.getValue();
        }
        refreshCategoryButton();
        if (selectedRuleText != null) {
            ruleField.setValue(selectedRuleText);
            selectedRuleText = null;
        }
    }

    private void saveCurrentValues() {
        // Each field is checked for null because this can run before the first init has created
        // them.
        if (spawnNameField != null) savedSpawnName = spawnNameField.getValue();
        if (structureField != null) savedStructureText = structureField.getValue();
        if (ruleField != null) savedRuleText = ruleField.getValue();
        if (weightField != null) savedWeight = weightField.getValue();
        if (minField != null) savedMin = minField.getValue();
        if (maxField != null) savedMax = maxField.getValue();
        // Categories are copied only when non-null, so a missing value never erases an earlier
        // snapshot.
        if (selectedCategory != null) savedSelectedCategory = selectedCategory;
        if (defaultCategory != null) savedDefaultCategory = defaultCategory;
    }

    private void restoreFields() {
        clearFields();
        spawnNameField.setValue(savedSpawnName);
        structureField.setValue(savedStructureText);
        ruleField.setValue(savedRuleText);
        weightField.setValue(savedWeight);
        minField.setValue(savedMin);
        maxField.setValue(savedMax);
        if (savedSelectedCategory != null) {
            selectedCategory = savedSelectedCategory;
        }
        if (savedDefaultCategory != null) {
            defaultCategory = savedDefaultCategory;
        }

        // Re-applies the preset-mob defaults only for a new group when no category is known from
        // either the snapshot or the current state.
        if (presetMobId != null && originalSpawnId == null
                && (savedSelectedCategory == null && selectedCategory == null)) {
            spawnNameField.setValue(defaultGroupId(presetMobId));
            try {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(presetMobId)).orElse(null);
                selectedCategory = type != null ? type.getCategory() : MobCategory.CREATURE;
            } catch (Exception e) {
                selectedCategory = MobCategory.CREATURE;
            }
            defaultCategory = selectedCategory;
        }
        refreshCategoryButton();
    }

    private void fillFromGroup(String groupId, Storage.StructureSpawn spawn) {
        spawnNameField.setValue(groupId);
        // Stored IDs are sorted and comma-joined, for example {b, a} becomes "a,b"; a null or
        // empty set leaves the field empty.
        structureField.setValue(spawn.structureIds != null && !spawn.structureIds.isEmpty()
                ? spawn.structureIds.stream().sorted().collect(Collectors.joining(","))
                : "");
        ruleField.setValue(spawn.spawnRule != null ? spawn.spawnRule : "");
        weightField.setValue(String.valueOf(spawn.weight));
        minField.setValue(String.valueOf(spawn.minCount));
        maxField.setValue(String.valueOf(spawn.maxCount));
        // Both categories start equal, so the button starts white.
        selectedCategory = spawn.getCategory();
        defaultCategory = spawn.getCategory();
        refreshCategoryButton();
    }

    private void clearFields() {
        spawnNameField.setValue("");
        structureField.setValue("");
        ruleField.setValue("");
        weightField.setValue("");
        minField.setValue("");
        maxField.setValue("");
    }

    /**
     * Expects lowercase text and takes the first ID in list order that starts with it; for
     * example, with "minecraft:village_plains" and text "minecraft:vil" the hint is "lage_plains",
     * and an exact match yields an empty hint.
     */
    private void updateStructureHint(String text) {
        if (text.isEmpty()) {
            structureHint = "";
            return;
        }
        List<String> matches = allStructureIds.stream()
                .filter(id -> id.toLowerCase(Locale.ROOT).startsWith(text))
                .limit(1)
                .toList();
        structureHint = matches.isEmpty() ? "" : matches.get(0).substring(text.length());
    }

    private void resetCategory() {
        // Falls back to CREATURE and uses the selection as the baseline only where nothing is set
        // yet.
        if (selectedCategory == null) selectedCategory = MobCategory.CREATURE;
        if (defaultCategory == null) defaultCategory = selectedCategory;
        refreshCategoryButton();
    }

    private void refreshCategoryButton() {
        // Does nothing before init creates the button or while no category is chosen.
        if (categoryButton == null || selectedCategory == null) return;
        net.minecraft.ChatFormatting color;
        if (presetMobId != null) {
            // Red only in preset-mob mode when the choice differs from the baseline; otherwise
            // always white.
            color = (defaultCategory != null && selectedCategory != defaultCategory)
                    ? net.minecraft.ChatFormatting.RED
                    : net.minecraft.ChatFormatting.WHITE;
        } else {
            color = net.minecraft.ChatFormatting.WHITE;
        }
        categoryButton.setMessage(Component.literal(selectedCategory.getName()).withStyle(color));
    }

    /**
     * Finds the current category's index and moves to the next one, wrapping from the last back to
     * the first; if the current one is not found, idx stays 0 and the result is the second value.
     */
    private void toggleCategory() {
        MobCategory[] categories = MobCategory.values();
        int idx = 0;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == selectedCategory) { idx = i; break; }
        }
        selectedCategory = categories[(idx + 1) % categories.length];
        refreshCategoryButton();
    }

    private void save() {
        // Checks run in order: required fields, duplicate name, numeric range, then the write;
        // each rejection sets status and keeps the screen open.
        String groupId = spawnNameField.getValue().trim();
        String structureText = structureField.getValue().trim();
        String ruleText = ruleField.getValue().trim();
        String weightStr = weightField.getValue().trim();
        String minStr = minField.getValue().trim();
        String maxStr = maxField.getValue().trim();

        // Structure and rule may be empty, but Name/ID, weight, min and max are required.
        if (groupId.isEmpty() || weightStr.isEmpty() || minStr.isEmpty() || maxStr.isEmpty()) {
            status = Component.translatable("gui.easy_mob_spawn_control.invalid_entry");
            return;
        }

        // Choosing another group's existing ID is refused, whether the group is new or being
        // renamed.
        if (!groupId.equals(originalSpawnId) && spawnControlScreen.getPreviewStructureSpawns().containsKey(groupId)) {
            status = Component.translatable("gui.easy_mob_spawn_control.duplicate_entry");
            return;
        }

        try {
            // Empty text gives an empty set.
            Set<String> structureIds = parseStructureList(structureText);

            int weight = Integer.parseInt(weightStr);
            // Min is raised to at least 1 and max to at least min; for example min 0 and max 0
            // become 1 and 1, and min 5 with max 3 become 5 and 5.
            int minCount = Math.max(1, Integer.parseInt(minStr));
            int maxCount = Math.max(minCount, Integer.parseInt(maxStr));
            // A weight of 0 leaves the screen open with the invalid-entry message.
            if (weight <= 0) {
                status = Component.translatable("gui.easy_mob_spawn_control.invalid_entry");
                return;
            }
            // Writes the clamped counts back into the fields.
            minField.setValue(String.valueOf(minCount));
            maxField.setValue(String.valueOf(maxCount));

            // Returns silently, with no status message, when no category is set.
            if (selectedCategory == null) return;

            Storage.StructureSpawn spawn = new Storage.StructureSpawn(
                    structureIds,
                    selectedCategory,
                    weight,
                    minCount,
                    maxCount,
                    ruleText.isEmpty() ? null : ruleText
            );
            spawn.name = groupId;
            spawn.availability = availability == null ? null : availability.copy();

            // Handle renaming: if the Name/ID changed, move assignments to the new name
            String finalId = groupId;
            // On a rename the old entry is removed, and every assignment set that held the old ID
            // gets the new one instead, so assigned structures keep pointing at the group.
            if (originalSpawnId != null && !originalSpawnId.equals(finalId)) {
                spawnControlScreen.getPreviewStructureSpawns().remove(originalSpawnId);
                // Migrate assignments: replace old ID with new ID in every assignment set
                for (Set<String> set : spawnControlScreen.getPreviewStructureSpawnAssignments().values()) {
                    if (set.remove(originalSpawnId)) {
                        set.add(finalId);
                    }
                }
            }
            // Under an unchanged ID this replaces the previous entry.
            spawnControlScreen.getPreviewStructureSpawns().put(finalId, spawn);

            // Switches to the parent first, then tells it whether this was a rename or an edit so
            // it can update its list.
            Minecraft.getInstance().setScreenAndShow(parent != null ? parent : spawnControlScreen);
            if (parent != null) {
                if (originalSpawnId != null && !originalSpawnId.equals(finalId)) {
                    parent.afterRename(originalSpawnId, finalId);
                } else {
                    parent.afterEdit(finalId);
                }
                // Only new groups created for a preset mob are marked as created and selected in
                // the parent.
                if (originalSpawnId == null && presetMobId != null) {
                    parent.markCreated(finalId);
                    parent.selectGroup(finalId);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Does nothing for a new group; removal is delegated to
     * SpawnControlScreen.removeStructureSpawn before returning to the parent.
     */
    private void deleteGroup() {
        if (originalSpawnId == null) return;
        spawnControlScreen.removeStructureSpawn(originalSpawnId);
        Minecraft.getInstance().setScreenAndShow(parent != null ? parent : spawnControlScreen);
    }

    /**
     * Appends _2, _3 and so on until the ID is free; if "minecraft:zombie" and
     * "minecraft:zombie_2" exist, the result is "minecraft:zombie_3".
     */
    private String defaultGroupId(String base) {
        String id = base;
        int counter = 2;
        while (spawnControlScreen.getPreviewStructureSpawns().containsKey(id)) {
            id = base + "_" + counter++;
        }
        return id;
    }

    /**
     * Splits on commas, trims each part, drops blanks and removes duplicates while keeping
     * first-seen order; " a, ,b,a" gives [a, b].
     */
    private Set<String> parseStructureList(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : text.split(",")) {
            String s = part.trim();
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Tab accepts the structure hint
        if (keyCode == GLFW.GLFW_KEY_TAB && structureField.isFocused() && !structureHint.isEmpty()) {
            structureField.setValue(structureField.getValue() + structureHint);
            structureHint = "";
            // Recomputes the hint for the completed text, which clears it unless another ID in the
            // list also matches.
            updateStructureHint(structureField.getValue().toLowerCase(Locale.ROOT));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title centred at y = 8 in opaque white.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        if (status != null) {
            graphics.centeredText(this.font, status, this.width / 2, this.height - 68, 0xFFFF5555);
        }

        // A blank structure field shows the "any" placeholder; otherwise the hint is drawn in grey
        // just after the typed text, 5 pixels right and 6 pixels down, so it reads as a
        // continuation.
        if (structureField.getValue().isBlank()) {
            graphics.text(this.font, Component.translatable("easy_mob_spawn_control.any"),
                    structureField.getX() + this.font.width(structureField.getValue()) + 5, structureField.getY() + 6, 0xFF808080);
        }
        else if (!structureHint.isEmpty()) {
            graphics.text(this.font, Component.literal(structureHint),
                    structureField.getX() + this.font.width(structureField.getValue()) + 5, structureField.getY() + 6, 0xFF808080);
        }

        drawLeftLabel(graphics, spawnNameField, Component.translatable("gui.easy_mob_spawn_control.spawn_name"));
        drawLeftLabel(graphics, availabilityButton, Component.translatable("gui.easy_mob_spawn_control.available_to_label"));
        drawLeftLabel(graphics, structureField, Component.translatable("gui.easy_mob_spawn_control.structure_id"));
        drawLeftLabel(graphics, ruleField, Component.translatable("gui.easy_mob_spawn_control.spawn_rule"));
        drawLeftLabel(graphics, weightField, Component.translatable("gui.easy_mob_spawn_control.weight"));
        drawLeftLabel(graphics, minField, Component.translatable("gui.easy_mob_spawn_control.min_count"));
        drawLeftLabel(graphics, maxField, Component.translatable("gui.easy_mob_spawn_control.max_count"));
        drawLeftLabel(graphics, categoryButton, Component.translatable("gui.easy_mob_spawn_control.category"));

        // Shows the "default" placeholder while no rule is entered.
        WidgetUtil.drawHintIfEmpty(graphics, ruleField, Component.translatable("easy_mob_spawn_control.default"));
    }

    private void drawLeftLabel(net.minecraft.client.gui.GuiGraphicsExtractor graphics, AbstractWidget field, Component text) {
        // Right-aligns each label 8 pixels left of its widget; with the widget at x = 125 and a
        // 40-pixel label, it starts at x = 77.
        int labelX = field.getX() - 8 - this.font.width(text);
        int labelY = field.getY() + 6;
        graphics.text(this.font, text, labelX, labelY, 0xFFFFFFFF);
    }
}

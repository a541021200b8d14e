/*
 * Edits two spawn settings: the natural creature spawn interval in ticks, and one sparse mob range
 * that can apply to monsters, animals or both. The constructor reads the current Storage values
 * into local fields, turning -1 and out-of-range numbers into values the controls can show. For
 * each value, a slider and a text field keep that local state and each other in step, and a revert
 * button is enabled while the value differs from its default. Apply maps defaults back to -1,
 * saves, and returns to the parent; Cancel only returns.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Screen for the natural creature spawn interval and the sparse mob range with its monster and
 * animal toggles. Changes stay local until Apply writes them to Storage's misc settings.
 */
public class MiscScreen extends Screen {

    // Ticks slider range
    private static final int TICKS_SLIDER_MIN = 1;
    /**
     * The slider spans only 1 to 400 ticks, while the field accepts up to 9999, so larger values
     * can only be typed.
     */
    private static final int TICKS_SLIDER_MAX = 400;
    private static final int TICKS_FIELD_MIN = 1;
    private static final int TICKS_FIELD_MAX = 9999;
    /**
     * Four characters, matching the 9999 maximum.
     */
    private static final int TICKS_FIELD_MAX_LEN = 4;

    // Sparse mob range slider range (-1 allowed)
    private static final int SPARSE_SLIDER_MIN = -1;
    /**
     * The slider starts at -1, the unset value, while the field cannot go below 1; empty field
     * text stands for -1.
     */
    private static final int SPARSE_SLIDER_MAX = 512;
    private static final int SPARSE_FIELD_MIN = 1;
    private static final int SPARSE_FIELD_MAX = 512;
    /**
     * Three characters, enough for 512.
     */
    private static final int SPARSE_FIELD_MAX_LEN = 3;

    // Widgets
    private ExtendedSlider creatureSpawnTicksSlider;
    private EditBox creatureSpawnTicksField;
    private ImageButton revertCreatureSpawnTicksButton;

    private ExtendedSlider sparseMobRangeSlider;
    private EditBox sparseMobRangeField;
    private ImageButton revertSparseMobRangeButton;

    // State
    private int selectedTicks;
    private int selectedSparseRange;
    /**
     * Value restored by the ticks revert button; Apply saves -1 instead of this value.
     */
    private final int defaultTicks = 400;
    /**
     * -1 marks the sparse range as unset; applying it saves -1 for both groups.
     */
    private final int defaultSparseRange = -1;
    private boolean sparseAffectMonsters = true;
    private boolean sparseAffectAnimals = true;

    /**
     * Screen shown after Apply or Cancel; the no-argument constructor leaves it null.
     */
    private Screen parent;

    public MiscScreen() {
        this(null);
    }

    public MiscScreen(Screen parent) {
        super(Component.translatable("gui.easy_mob_spawn_control.creature_spawn_check_ticks.title"));

        // Ticks config -> normalized
        int cfgValue = Storage.creatureNaturalSpawnCheckTicks;
        // A stored -1 becomes 400 for display; any other value is clamped to 1..9999.
        this.selectedTicks = normalizeTicks(cfgValue);

        // Sparse range config -> normalized
        int sparseValue = Math.max(Storage.sparseMobRangeMonsters, Storage.sparseMobRangeCreatures);
        this.selectedSparseRange = normalizeSparseValue(sparseValue);

        this.parent = parent;
        // A group's toggle is on when it has a range or when neither group has one; e.g. monsters
        // -1 and creatures 64 turn monsters off and animals on, while both -1 leaves both on.
        this.sparseAffectMonsters = Storage.sparseMobRangeMonsters != -1 || Storage.sparseMobRangeCreatures == -1;
        this.sparseAffectAnimals = Storage.sparseMobRangeCreatures != -1 || Storage.sparseMobRangeMonsters == -1;
    }

    private static int normalizeTicks(int value) {
        // -1 maps to 400, the same value as defaultTicks.
        if (value == -1) return 400;
        return Mth.clamp(value, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
    }

    private static int normalizeSparseValue(int value) {
        // -1 passes through because it means unset; e.g. 0 becomes 1 and 1000 becomes 512.
        if (value == -1) return -1;
        return Mth.clamp(value, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
    }

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        // The ticks row sits 18 pixels above the vertical centre and the sparse row 40 pixels
        // below it; the labels in extractRenderState use the same offsets.
        int y1 = this.height / 2 - 18; // position for ticks controls
        int y2 = y1 + 40;              // position for sparse controls

        // --------- Creature spawn ticks slider ----------
        this.creatureSpawnTicksSlider = new ExtendedSlider(
                centerX - 100, y1, 140, 20,
                Component.translatable("gui.easy_mob_spawn_control.creature_spawn_interval.label"),
                Component.literal(String.valueOf(this.selectedTicks)),
                TICKS_SLIDER_MIN, TICKS_SLIDER_MAX,
                Mth.clamp(this.selectedTicks, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX),
                1, 0, true) {
            @Override protected void updateMessage() {
                this.setMessage(Component.literal(String.valueOf((int) this.getValue())));
            }
            @Override protected void applyValue() {
                // Dragging sets selectedTicks to the rounded slider value and rewrites the field
                // only when its text differs.
                selectedTicks = Mth.clamp((int) Math.round(this.getValue()), TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                // The field is created after the slider, so it can still be null here.
                if (creatureSpawnTicksField != null && !creatureSpawnTicksField.getValue().equals(String.valueOf(selectedTicks))) {
                    creatureSpawnTicksField.setValue(String.valueOf(selectedTicks));
                }
                updateRevertButton();
            }
        };
        // A value above 400 puts the slider at its end while the field below still shows the full
        // number, e.g. 1200.
        this.addRenderableWidget(this.creatureSpawnTicksSlider);

        // EditBox for ticks
        this.creatureSpawnTicksField = new EditBox(this.font, centerX + 45, y1, 55, 20, Component.literal("Ticks"));
        this.creatureSpawnTicksField.setMaxLength(TICKS_FIELD_MAX_LEN);
        this.creatureSpawnTicksField.setValue(String.valueOf(selectedTicks));
        this.creatureSpawnTicksField.setResponder(text -> {
            // Blank text leaves selectedTicks at its last value; only the revert button state is
            // refreshed.
            if (text.isBlank()) {
                updateRevertButton();
                return;
            }
            try {
                int value = Integer.parseInt(text);
                // Typed values are clamped, e.g. 0 becomes 1. Above 400 the slider stays at its
                // end while selectedTicks keeps the full value.
                value = Mth.clamp(value, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
                selectedTicks = value;

                int sliderValue = Mth.clamp(value, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                // The slider is moved only when its rounded value differs, so a value it already
                // shows is not set again.
                if ((int) Math.round(creatureSpawnTicksSlider.getValue()) != sliderValue) {
                    creatureSpawnTicksSlider.setValue(sliderValue);
                }
                updateRevertButton();
            } catch (NumberFormatException ignored) { }
        });
        this.addRenderableWidget(this.creatureSpawnTicksField);

        // Revert ticks button
        this.revertCreatureSpawnTicksButton = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"),
                centerX + 104, y1,
                (b) -> {
                    this.revertTicks();
                });
        this.revertCreatureSpawnTicksButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks")));
        this.addRenderableWidget(this.revertCreatureSpawnTicksButton);

        // --------- Sparse mob range slider ----------
        this.sparseMobRangeSlider = new ExtendedSlider(
                centerX - 100, y2, 140, 20,
                Component.translatable("gui.easy_mob_spawn_control.sparse_mob_range.label"),
                Component.literal(String.valueOf(this.selectedSparseRange)),
                SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX,
                Mth.clamp(Math.max(this.selectedSparseRange, SPARSE_SLIDER_MIN), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX),
                1, 0, true) {
            @Override protected void updateMessage() {
                int value = (int) this.getValue();
                this.setMessage(Component.literal(String.valueOf(value)));
            }
            @Override protected void applyValue() {
                // Rounds the slider position into -1..512 and copies it to the field only when the
                // text differs.
                selectedSparseRange = Mth.clamp((int) Math.round(this.getValue()), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                // Unset (-1) goes to the field as empty text, as in init.
                String text = selectedSparseRange == -1 ? "" : String.valueOf(selectedSparseRange);
                if (sparseMobRangeField != null && !sparseMobRangeField.getValue().equals(text)) {
                    sparseMobRangeField.setValue(text);
                }
                updateSparseRevertButton();
            }
        };
        this.addRenderableWidget(this.sparseMobRangeSlider);

        // EditBox for sparse range
        this.sparseMobRangeField = new EditBox(this.font, centerX + 45, y2, 55, 20, Component.literal("Range"));
        this.sparseMobRangeField.setMaxLength(SPARSE_FIELD_MAX_LEN);
        this.sparseMobRangeField.setValue(selectedSparseRange == -1 ? "" : String.valueOf(selectedSparseRange));
        this.sparseMobRangeField.setResponder(text -> {
            if (text.isBlank()) {
                // Clearing the field unsets the range, the same as dragging the slider to -1.
                selectedSparseRange = -1;
                updateSparseRevertButton();
                return;
            }
            try {
                int value = Integer.parseInt(text);
                // Typed 0 or negative numbers clamp to 1, so the field sets only 1 to 512; the
                // range is unset by clearing the field instead.
                value = Mth.clamp(value, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
                selectedSparseRange = value;

                int sliderValue = Mth.clamp(value, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                if ((int) Math.round(sparseMobRangeSlider.getValue()) != sliderValue) {
                    sparseMobRangeSlider.setValue(sliderValue);
                }
                updateSparseRevertButton();
            } catch (NumberFormatException ignored) { }
        });
        this.addRenderableWidget(this.sparseMobRangeField);

        // Revert sparse button
        this.revertSparseMobRangeButton = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"),
                centerX + 104, y2,
                (b) -> {
                    this.revertSparse();
                });

        this.revertSparseMobRangeButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.revert_sparse_mob_range")));
        this.addRenderableWidget(this.revertSparseMobRangeButton);

        // Checkboxes
        Checkbox sparseAffectMonstersCb = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.affect_monsters_cb"), this.font)
                .pos(this.revertSparseMobRangeButton.getX() + 22, this.revertSparseMobRangeButton.getY()).selected(sparseAffectMonsters)
                .onValueChange((box, selected) -> sparseAffectMonsters = selected).build();
        // Both toggles sit to the right of the sparse revert button, 22 pixels apart, and change
        // only local flags that Apply reads.
        this.addRenderableWidget(sparseAffectMonstersCb);

        Checkbox sparseAffectAnimalsCb = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.affect_animals_cb"), this.font)
                .pos(this.revertSparseMobRangeButton.getX() + 22, this.revertSparseMobRangeButton.getY() + 22).selected(sparseAffectAnimals)
                .onValueChange((box, selected) -> sparseAffectAnimals = selected).build();
        this.addRenderableWidget(sparseAffectAnimalsCb);

        // Apply and Cancel buttons (apply writes to Storage's misc settings and saves)
        this.addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.apply"), (b) -> {
            // Saves before leaving; the parent passed on here is null when the screen came from
            // the no-argument constructor.
            applyAndSave();

            Minecraft.getInstance().setScreenAndShow(parent);
        }).bounds(centerX - 100, y2 + 34, 90, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.cancel"), (b) -> {
            // Leaves without writing to Storage, so all local changes are dropped.
            Minecraft.getInstance().setScreenAndShow(parent);
        }).bounds(centerX + 10, y2 + 34, 90, 20).build());

        // The help icons left of each slider only carry tooltips; their click actions do nothing.
        ImageButton creatureIntervalHelp = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                creatureSpawnTicksSlider.getX() - 22, creatureSpawnTicksSlider.getY(),
                (b) -> {
                });
        creatureIntervalHelp.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.creatureIntervalHelp")));
        this.addRenderableWidget(creatureIntervalHelp);

        ImageButton sparseMobRangeHelp = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                sparseMobRangeSlider.getX() - 22, sparseMobRangeSlider.getY(),
                (b) -> {
                });
        sparseMobRangeHelp.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.sparseMobRangeHelp")));
        this.addRenderableWidget(sparseMobRangeHelp);

        // Sets the revert buttons for the loaded values; the slider and field callbacks and the
        // revert actions call these again after each change.
        updateRevertButton();
        updateSparseRevertButton();
    }

    private void updateRevertButton() {
        // Enabled only while the value differs from 400, e.g. 200 enables revert and 400 disables
        // it; the button stays visible either way.
        boolean changed = (selectedTicks != defaultTicks);
        revertCreatureSpawnTicksButton.active = changed;
        revertCreatureSpawnTicksButton.visible = true;
    }

    private void updateSparseRevertButton() {
        // Enabled whenever a range is set, meaning any value other than -1.
        boolean changed = (selectedSparseRange != defaultSparseRange);
        revertSparseMobRangeButton.active = changed;
        revertSparseMobRangeButton.visible = true;
    }

    private void revertTicks() {
        // Sets the state first, then moves slider and field to 400 so all three agree.
        selectedTicks = defaultTicks;
        creatureSpawnTicksSlider.setValue(selectedTicks);
        creatureSpawnTicksField.setValue(String.valueOf(selectedTicks));
        updateRevertButton();
    }

    private void revertSparse() {
        selectedSparseRange = defaultSparseRange;
        // The slider goes back to -1 and the field is emptied, the two forms of unset.
        sparseMobRangeSlider.setValue(-1);
        sparseMobRangeField.setValue("");
        updateSparseRevertButton();
    }

    private void applyAndSave() {
        // Ticks -> if equal to default, restore config default.
        Storage.MiscSettings misc = Storage.getMiscSettings();
        // Clamped again to 1..9999 before saving. A value of exactly 400 saves -1 instead, e.g.
        // 400 saves -1 and 250 saves 250.
        int valueToSave = Mth.clamp(selectedTicks, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
        if (valueToSave == defaultTicks) {
            misc.creatureNaturalSpawnCheckTicks = -1;
        } else {
            misc.creatureNaturalSpawnCheckTicks = valueToSave;
        }

        // Sparse range -> -1 restores configured default
        if (selectedSparseRange == defaultSparseRange) {
            // Unset saves -1; any set range, including a slider value of 0, is clamped to 1..512
            // first.
            misc.sparseMobRangeMonsters = -1;
        } else {
            misc.sparseMobRangeMonsters = Mth.clamp(selectedSparseRange, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
        }

        // The one range goes to each group whose toggle is on; -1 turns a group off.
        misc.sparseMobRangeCreatures = sparseAffectAnimals ? misc.sparseMobRangeMonsters : -1;
        // Creatures copy the monster value before monsters can be cleared, so this order matters:
        // with range 128, monsters off and animals on, creatures get 128 and monsters -1.
        if (!sparseAffectMonsters) misc.sparseMobRangeMonsters = -1;

        // Save changes
        Storage.saveMisc(misc);

        // Update revert button states
        updateRevertButton();
        // Refreshes the revert buttons after saving.
        updateSparseRevertButton();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Title drawn 52 pixels above the centre, above both rows.
        guiGraphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 52, 0xFFFFFFFF);

        // Labels
        guiGraphics.text(this.font, Component.translatable("gui.easy_mob_spawn_control.creature_spawn_interval.label"),
                this.width / 2 - 100, this.height / 2 - 18 - 13, 0xFFFFFFFF, false);

        // Each label sits 13 pixels above its row, using the same offsets as init: 18 above the
        // centre for ticks and 40 lower for the sparse range.
        guiGraphics.text(this.font, Component.translatable("gui.easy_mob_spawn_control.sparse_mob_range.label"),
                this.width / 2 - 100, this.height / 2 - 18 + 40 - 13, 0xFFFFFFFF, false);
    }
}

package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.CommonConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.widget.ForgeSlider;

/**
 * Screen for the natural creature spawn interval and the sparse mob range with its monster and
 * animal toggles. Changes stay local until Apply writes them to CommonConfig.
 */
public class MiscScreen extends Screen {

    // Ticks slider range
    private static final int TICKS_SLIDER_MIN = 1;
    /**
     * The slider stops at 400, but the field accepts up to 9999 (four digits). Values above 400
     * can only be typed.
     */
    private static final int TICKS_SLIDER_MAX = 400;
    private static final int TICKS_FIELD_MIN = 1;
    private static final int TICKS_FIELD_MAX = 9999;
    private static final int TICKS_FIELD_MAX_LEN = 4;

    // Sparse mob range slider range (-1 allowed)
    private static final int SPARSE_SLIDER_MIN = -1;
    /**
     * -1 means unset. The slider can reach it, and the field shows it as empty text. The field
     * itself accepts only 1 to 512, three digits at most.
     */
    private static final int SPARSE_SLIDER_MAX = 512;
    private static final int SPARSE_FIELD_MIN = 1;
    private static final int SPARSE_FIELD_MAX = 512;
    private static final int SPARSE_FIELD_MAX_LEN = 3;

    // Widgets
    private ForgeSlider creatureSpawnTicksSlider;
    private EditBox creatureSpawnTicksField;
    private ImageButton revertCreatureSpawnTicksButton;

    private ForgeSlider sparseMobRangeSlider;
    private EditBox sparseMobRangeField;
    private ImageButton revertSparseMobRangeButton;

    // State
    private int selectedTicks;
    private int selectedSparseRange;
    /**
     * A config value of -1 is shown as 400. When 400 is applied, the config's own default is saved
     * instead.
     */
    private final int defaultTicks = 400;
    private final int defaultSparseRange = -1;
    private boolean sparseAffectMonsters = true;
    private boolean sparseAffectAnimals = true;

    /**
     * May be null. Apply and cancel then pass null as the next screen.
     */
    private Screen parent;

    public MiscScreen() {
        this(null);
    }

    public MiscScreen(Screen parent) {
        super(Component.m_237115_("gui.easy_mob_spawn_control.creature_spawn_check_ticks.title"));

        // Ticks config -> normalized
        int cfgValue = CommonConfig.CREATURE_NATURAL_SPAWN_CHECK_TICKS.get();
        this.selectedTicks = normalizeTicks(cfgValue);

        // Sparse range config -> normalized
        int sparseValue = CommonConfig.SPARSE_MOB_RANGE.get();
        this.selectedSparseRange = normalizeSparseValue(sparseValue);

        this.parent = parent;
        this.sparseAffectMonsters = CommonConfig.SPARSE_MOB_AFFECT_MONSTERS.get();
        this.sparseAffectAnimals = CommonConfig.SPARSE_MOB_AFFECT_ANIMALS.get();
    }

    /**
     * -1 maps to 400. Anything else is clamped to 1..9999, so 0 becomes 1 and 20000 becomes 9999.
     */
    private static int normalizeTicks(int value) {
        if (value == -1) return 400;
        return Mth.m_14045_(value, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
    }

    /**
     * -1 passes through as unset. Anything else is clamped to 1..512, so 0 becomes 1.
     */
    private static int normalizeSparseValue(int value) {
        if (value == -1) return -1;
        return Mth.m_14045_(value, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        // The render method repeats these offsets to draw the labels 13 above each row. Keep both
        // in step.
        int y1 = this.f_96544_ / 2 - 18; // position for ticks controls
        int y2 = y1 + 40;              // position for sparse controls

        // --------- Creature spawn ticks slider ----------
        this.creatureSpawnTicksSlider = new ForgeSlider(
                centerX - 100, y1, 140, 20,
                Component.m_237115_("gui.easy_mob_spawn_control.creature_spawn_interval.label"),
                Component.m_237113_(String.valueOf(this.selectedTicks)),
                TICKS_SLIDER_MIN, TICKS_SLIDER_MAX,
                Mth.m_14045_(this.selectedTicks, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX),
                1, 0, true) {
            // Shows only the whole number.
            @Override protected void m_5695_() {
                this.m_93666_(Component.m_237113_(String.valueOf((int) this.getValue())));
            }
            @Override protected void m_5697_() {
                selectedTicks = Mth.m_14045_((int) Math.round(this.getValue()), TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                // The field is created after the slider, so it can still be null here. Its text is
                // rewritten only when it differs, so the field's responder is not run again for
                // the same value.
                if (creatureSpawnTicksField != null && !creatureSpawnTicksField.m_94155_().equals(String.valueOf(selectedTicks))) {
                    creatureSpawnTicksField.m_94144_(String.valueOf(selectedTicks));
                }
                updateRevertButton();
            }
        };
        this.m_142416_(this.creatureSpawnTicksSlider);

        // EditBox for ticks
        this.creatureSpawnTicksField = new EditBox(this.f_96547_, centerX + 45, y1, 55, 20, Component.m_237113_("Ticks"));
        this.creatureSpawnTicksField.m_94199_(TICKS_FIELD_MAX_LEN);
        this.creatureSpawnTicksField.m_94144_(String.valueOf(selectedTicks));
        this.creatureSpawnTicksField.m_94151_(text -> {
            // Blank text keeps the last ticks value. Unparsable text is ignored in the same way by
            // the catch below.
            if (text.isBlank()) {
                updateRevertButton();
                return;
            }
            try {
                int value = Integer.parseInt(text);
                value = Mth.m_14045_(value, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
                selectedTicks = value;

                int sliderValue = Mth.m_14045_(value, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                // The slider is moved only when its rounded value differs. This keeps the slider
                // and the field from repeatedly updating each other.
                if ((int) Math.round(creatureSpawnTicksSlider.getValue()) != sliderValue) {
                    creatureSpawnTicksSlider.m_93611_(sliderValue);
                }
                updateRevertButton();
            } catch (NumberFormatException ignored) { }
        });
        this.m_142416_(this.creatureSpawnTicksField);

        // Revert ticks button
        this.revertCreatureSpawnTicksButton = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"),
                centerX + 104, y1,
                (b) -> {
                    this.revertTicks();
                });
        this.revertCreatureSpawnTicksButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks")));
        this.m_142416_(this.revertCreatureSpawnTicksButton);

        // --------- Sparse mob range slider ----------
        this.sparseMobRangeSlider = new ForgeSlider(
                centerX - 100, y2, 140, 20,
                Component.m_237115_("gui.easy_mob_spawn_control.sparse_mob_range.label"),
                Component.m_237113_(String.valueOf(this.selectedSparseRange)),
                SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX,
                Mth.m_14045_(Math.max(this.selectedSparseRange, SPARSE_SLIDER_MIN), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX),
                1, 0, true) {
            @Override protected void m_5695_() {
                int value = (int) this.getValue();
                this.m_93666_(Component.m_237113_(String.valueOf(value)));
            }
            @Override protected void m_5697_() {
                selectedSparseRange = Mth.m_14045_((int) Math.round(this.getValue()), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                if (sparseMobRangeField != null && !sparseMobRangeField.m_94155_().equals(String.valueOf(selectedSparseRange))) {
                    sparseMobRangeField.m_94144_(String.valueOf(selectedSparseRange));
                }
                updateSparseRevertButton();
            }
        };
        this.m_142416_(this.sparseMobRangeSlider);

        // EditBox for sparse range
        this.sparseMobRangeField = new EditBox(this.f_96547_, centerX + 45, y2, 55, 20, Component.m_237113_("Range"));
        this.sparseMobRangeField.m_94199_(SPARSE_FIELD_MAX_LEN);
        // Unset (-1) is shown as an empty field rather than "-1".
        this.sparseMobRangeField.m_94144_(selectedSparseRange == -1 ? "" : String.valueOf(selectedSparseRange));
        this.sparseMobRangeField.m_94151_(text -> {
            // Blank means unset here, unlike the ticks field, which keeps its last value.
            if (text.isBlank()) {
                selectedSparseRange = -1;
                updateSparseRevertButton();
                return;
            }
            try {
                int value = Integer.parseInt(text);
                value = Mth.m_14045_(value, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
                selectedSparseRange = value;

                int sliderValue = Mth.m_14045_(value, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                if ((int) Math.round(sparseMobRangeSlider.getValue()) != sliderValue) {
                    sparseMobRangeSlider.m_93611_(sliderValue);
                }
                updateSparseRevertButton();
            } catch (NumberFormatException ignored) { }
        });
        this.m_142416_(this.sparseMobRangeField);

        // Revert sparse button
        this.revertSparseMobRangeButton = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"),
                centerX + 104, y2,
                (b) -> {
                    this.revertSparse();
                });

        this.revertSparseMobRangeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.revert_sparse_mob_range")));
        this.m_142416_(this.revertSparseMobRangeButton);

        // Checkboxes
        Checkbox sparseAffectMonstersCb = new Checkbox(this.revertSparseMobRangeButton.m_252754_() + 22, this.revertSparseMobRangeButton.m_252907_(), 20, 20,
                Component.m_237115_("gui.easy_mob_spawn_control.affect_monsters_cb"), sparseAffectMonsters) {
            @Override
            public void m_5691_() {
                super.m_5691_();
                sparseAffectMonsters = this.m_93840_();
            }
        };
        this.m_142416_(sparseAffectMonstersCb);

        Checkbox sparseAffectAnimalsCb = new Checkbox(this.revertSparseMobRangeButton.m_252754_() + 22, this.revertSparseMobRangeButton.m_252907_() + 22, 20, 20,
                Component.m_237115_("gui.easy_mob_spawn_control.affect_animals_cb"), sparseAffectAnimals) {
            @Override
            public void m_5691_() {
                super.m_5691_();
                sparseAffectAnimals = this.m_93840_();
            }
        };
        this.m_142416_(sparseAffectAnimalsCb);

        // Apply and Cancel buttons (apply writes to CommonConfig and saves)
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.apply"), (b) -> {
            // Saves before switching screens, so the config is written even when parent is null.
            applyAndSave();

            Minecraft.m_91087_().m_91152_(parent);
        }).m_252987_(centerX - 100, y2 + 34, 90, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.cancel"), (b) -> {
            Minecraft.m_91087_().m_91152_(parent);
        }).m_252987_(centerX + 10, y2 + 34, 90, 20).m_253136_());

        // Help buttons do nothing when pressed. They are shown only for their tooltips.
        ImageButton creatureIntervalHelp = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                creatureSpawnTicksSlider.m_252754_() - 22, creatureSpawnTicksSlider.m_252907_(),
                (b) -> {
                });
        creatureIntervalHelp.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.creatureIntervalHelp")));
        this.m_142416_(creatureIntervalHelp);

        ImageButton sparseMobRangeHelp = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                sparseMobRangeSlider.m_252754_() - 22, sparseMobRangeSlider.m_252907_(),
                (b) -> {
                });
        sparseMobRangeHelp.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.sparseMobRangeHelp")));
        this.m_142416_(sparseMobRangeHelp);

        updateRevertButton();
        updateSparseRevertButton();
    }

    private void updateRevertButton() {
        boolean changed = (selectedTicks != defaultTicks);
        // The button is active only when the value differs from the default. It always stays
        // visible so the layout does not shift.
        revertCreatureSpawnTicksButton.f_93623_ = changed;
        revertCreatureSpawnTicksButton.f_93624_ = true;
    }

    private void updateSparseRevertButton() {
        boolean changed = (selectedSparseRange != defaultSparseRange);
        revertSparseMobRangeButton.f_93623_ = changed;
        revertSparseMobRangeButton.f_93624_ = true;
    }

    private void revertTicks() {
        selectedTicks = defaultTicks;
        creatureSpawnTicksSlider.m_93611_(selectedTicks);
        creatureSpawnTicksField.m_94144_(String.valueOf(selectedTicks));
        updateRevertButton();
    }

    private void revertSparse() {
        selectedSparseRange = defaultSparseRange;
        // Clearing the field also runs its blank branch, which sets -1 again.
        sparseMobRangeSlider.m_93611_(-1);
        sparseMobRangeField.m_94144_("");
        updateSparseRevertButton();
    }

    private void applyAndSave() {
        // Ticks -> if equal to default, restore config default.
        int valueToSave = Mth.m_14045_(selectedTicks, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
        if (valueToSave == defaultTicks) {
            CommonConfig.CREATURE_NATURAL_SPAWN_CHECK_TICKS.set(CommonConfig.CREATURE_NATURAL_SPAWN_CHECK_TICKS.getDefault());
        } else {
            CommonConfig.CREATURE_NATURAL_SPAWN_CHECK_TICKS.set(valueToSave);
        }

        // Sparse range -> -1 restores configured default
        if (selectedSparseRange == defaultSparseRange) {
            CommonConfig.SPARSE_MOB_RANGE.set(CommonConfig.SPARSE_MOB_RANGE.getDefault());
        } else {
            // The slider can land on 0, which is clamped here and saved as 1.
            CommonConfig.SPARSE_MOB_RANGE.set(Mth.m_14045_(selectedSparseRange, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX));
        }

        CommonConfig.SPARSE_MOB_AFFECT_MONSTERS.set(sparseAffectMonsters);
        CommonConfig.SPARSE_MOB_AFFECT_ANIMALS.set(sparseAffectAnimals);

        // Save changes
        CommonConfig.SPEC.save();

        // Update revert button states
        updateRevertButton();
        updateSparseRevertButton();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // The title is drawn 52 above the vertical center, above both control rows.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 52, 0xFFFFFF);

        // Labels
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.creature_spawn_interval.label"),
                this.f_96543_ / 2 - 100, this.f_96544_ / 2 - 18 - 13, 0xFFFFFF, false);

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.sparse_mob_range.label"),
                this.f_96543_ / 2 - 100, this.f_96544_ / 2 - 18 + 40 - 13, 0xFFFFFF, false);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}

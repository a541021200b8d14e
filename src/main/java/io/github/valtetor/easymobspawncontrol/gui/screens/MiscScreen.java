/*
 * Edits four spawn settings: a creature spawn check tick count, a monster spawn interval, and
 * sparse mob ranges for monsters and for creatures. Each is shown as a row with a help icon, a
 * slider, a text field and a revert button, and the rows are followed by any visible elements from
 * EasyMscApi. While the screen is open the chosen values live in the selected* fields, and slider
 * callbacks and field responders keep each slider and field in step and refresh the matching
 * revert button. Rows and elements sit inside a MiscPanel that scrolls them by shifting their Y
 * positions; the panel sees mouse events first, and the focused EditBox sees key and character
 * events first. Only the back button calls applyAndSave, which writes the values into the settings
 * object and persists them unless a preview manager supplied that object.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.api.EasyMscApi;
import io.github.valtetor.easymobspawncontrol.api.MiscElement;
import io.github.valtetor.easymobspawncontrol.gui.ExtendedSlider;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.MiscScrollPanel;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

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
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class MiscScreen extends Screen {

    /**
     * The slider covers 1–400 but the typed field accepts up to 9999. A typed value above 400 is
     * kept as typed while the slider stays at its end. The four-character limit matches the field
     * maximum of 9999.
     */
    private static final int TICKS_SLIDER_MIN = 1;
    private static final int TICKS_SLIDER_MAX = 400;
    private static final int TICKS_FIELD_MIN = 1;
    private static final int TICKS_FIELD_MAX = 9999;
    private static final int TICKS_FIELD_MAX_LEN = 4;

    /**
     * The slider tops out at 5 while the field allows up to 100, so larger intervals can only be
     * typed. Five characters fit entries such as "100.0".
     */
    private static final double MONSTER_INTERVAL_SLIDER_MIN = 0.1;
    private static final double MONSTER_INTERVAL_SLIDER_MAX = 5;
    private static final double MONSTER_INTERVAL_FIELD_MIN = 0.1;
    private static final double MONSTER_INTERVAL_FIELD_MAX = 100;
    private static final int MONSTER_INTERVAL_FIELD_MAX_LEN = 5;

    /**
     * The sparse slider starts at -1, the default marker, while the field floor is 1, so -1 can
     * only be reached by the slider, a blank field or revert. Slider position 0 is allowed and is
     * turned into 1 when saved.
     */
    private static final int SPARSE_SLIDER_MIN = -1;
    private static final int SPARSE_SLIDER_MAX = 512;
    private static final int SPARSE_FIELD_MIN = 1;
    private static final int SPARSE_FIELD_MAX = 512;
    private static final int SPARSE_FIELD_MAX_LEN = 3;

    /**
     * Vertical layout in pixels. The panel starts 32 from the top and leaves 38 at the bottom for
     * the back button. The first control sits at 46 + 12 = 58, each later row sits 44 lower, and
     * each label is 12 above its control.
     */
    private static final int PANEL_TOP = 32;
    private static final int PANEL_BOTTOM_MARGIN = 38;
    private static final int CONTENT_TOP = 46;
    private static final int ROW_PITCH = 44;
    private static final int LABEL_TO_CONTROL = 12;

    /**
     * Each extra element gets a 14-pixel title line above its content and 12 pixels of gap before
     * the next element.
     */
    private static final int ELEMENT_TITLE_HEIGHT = 14;
    private static final int ELEMENT_GAP = 12;

    private ExtendedSlider creatureSpawnTicksSlider;
    private EditBox creatureSpawnTicksField;
    private ImageButton revertCreatureSpawnTicksButton;

    private ExtendedSlider monsterSpawnIntervalSlider;
    private EditBox monsterSpawnIntervalField;
    private ImageButton revertMonsterSpawnIntervalButton;

    private ExtendedSlider sparseMonstersSlider;
    private EditBox sparseMonstersField;
    private ImageButton revertSparseMonstersButton;

    private ExtendedSlider sparseCreaturesSlider;
    private EditBox sparseCreaturesField;
    private ImageButton revertSparseCreaturesButton;

    /**
     * Working copies of the settings. The controls edit them, and only applyAndSave writes them to
     * misc. In the sparse values, -1 means the default range.
     */
    private int selectedTicks;
    private double selectedMonsterInterval;
    private int selectedSparseMonsters;
    private int selectedSparseCreatures;

    /**
     * Values that disable the revert buttons. A ticks value of 400 is saved as -1, and a stored -1
     * loads back as 400, so the default round-trips through -1.
     */
    private final int defaultTicks = 400;
    private final double defaultMonsterInterval = 1.0;
    private final int defaultSparseRange = -1;

    /**
     * When previewData is given, misc is its settings object and edits are never saved to Storage;
     * otherwise misc comes from Storage and is saved on leaving.
     */
    private final Screen parent;
    private final PreviewDataManager previewData;
    private final Storage.MiscSettings misc;

    /**
     * Both lists are rebuilt on every init. MiscPanel reads them for positioning, drawing and the
     * widget list it exposes.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<RegisteredElement> elements = new ArrayList<>();

    private MiscPanel panel;
    /**
     * The EditBox last clicked inside the panel, which gets key and character events first; null
     * when no field has focus.
     */
    private EditBox focusedField;

    /**
     * labelY is the label's unscrolled position, 12 pixels above the row's controls.
     */
    private record Row(Component label, int labelY, List<AbstractWidget> widgets) {}

    /**
     * Pairs an API element with the column x and the unscrolled Y of its title. Both are fixed at
     * init and used to recompute the element's position for each scroll offset.
     */
    private static final class RegisteredElement {
        private final MiscElement element;
        private final int x;
        private final int titleY;

        private RegisteredElement(MiscElement element, int x, int titleY) {
            this.element = element;
            this.x = x;
            this.titleY = titleY;
        }
    }

    /**
     * Turns a stored value into what the screen shows. -1 becomes 400, the default, and anything
     * else is clamped to 1–9999, so 0 shows as 1 and 12000 as 9999.
     */
    private static int normalizeTicks(int value) {
        if (value == -1) return 400;
        return Mth.clamp(value, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
    }

    /**
     * NaN, infinities, zero and negatives fall back to 1.0. Other values are clamped to 0.1–100,
     * so 0.05 becomes 0.1.
     */
    private static double normalizeMonsterInterval(double value) {
        if (!Double.isFinite(value) || value <= 0.0) return 1.0;
        return Mth.clamp(value, MONSTER_INTERVAL_FIELD_MIN, MONSTER_INTERVAL_FIELD_MAX);
    }

    // -1 stands for the default range and is kept as is
    private static int normalizeSparseValue(int value) {
        if (value == -1) return -1;
        return Mth.clamp(value, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
    }

    /**
     * Rounds to one decimal place: 2.37 × 10 = 23.7, which rounds to 24, and 24 / 10 gives 2.4. It
     * is used on slider values and again when saving, so typed values with more digits are stored
     * on the 0.1 grid.
     */
    private static double roundToStep(double value) {
        return Math.round(value * 10.0) / 10.0;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in every user locale, so 2.5 prints as
     * "2.5". This keeps the field text comparable with what the slider callback formats.
     */
    private static String formatInterval(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    public MiscScreen() {
        this(null, null);
    }

    public MiscScreen(Screen parent) {
        this(parent, null);
    }

    /**
     * Stored values are normalized once here, so the controls start inside the field ranges even
     * if the stored data holds out-of-range numbers.
     */
    public MiscScreen(Screen parent, PreviewDataManager previewData) {
        super(Component.translatable("gui.easy_mob_spawn_control.creature_spawn_check_ticks.title"));
        this.parent = parent;
        this.previewData = previewData;
        this.misc = previewData != null ? previewData.misc : Storage.getMiscSettings();

        this.selectedTicks = normalizeTicks(misc.creatureNaturalSpawnCheckTicks);
        this.selectedMonsterInterval = normalizeMonsterInterval(misc.monsterSpawnInterval);
        this.selectedSparseMonsters = normalizeSparseValue(misc.sparseMobRangeMonsters);
        this.selectedSparseCreatures = normalizeSparseValue(misc.sparseMobRangeCreatures);
    }

    @Override
    protected void init() {
        // init can run again when the screen is rebuilt, so the lists and field focus are reset
        // first. Rows and elements are then recreated from the selected values, which survive the
        // rebuild because they are fields.
        super.init();
        rows.clear();
        elements.clear();
        focusedField = null;

        // Left edge of a 200-pixel column centered on the screen. Within it the slider takes 140
        // pixels and the field 55 pixels from x+145; the revert button starts at x+204 and the
        // help button at x-22.
        int x = width / 2 - 100;

        // The rows land at control Y 58, 102, 146 and 190; after the last step controlY is 234.
        int controlY = CONTENT_TOP + LABEL_TO_CONTROL;
        rows.add(buildTicksRow(x, controlY));
        controlY += ROW_PITCH;
        rows.add(buildMonsterIntervalRow(x, controlY));
        controlY += ROW_PITCH;
        rows.add(buildSparseMonstersRow(x, controlY));
        controlY += ROW_PITCH;
        rows.add(buildSparseCreaturesRow(x, controlY));
        controlY += ROW_PITCH;

        // Extra elements start 4 pixels below the rows, at 238 with these constants. Hidden
        // elements are skipped and take no space. Each is laid out at its unscrolled position, and
        // after the loop elementY marks the bottom of all content and is handed to the panel.
        int elementY = controlY + 4;
        for (MiscElement element : EasyMscApi.miscElements()) {
            if (!element.visible()) continue;
            RegisteredElement registered = new RegisteredElement(element, x, elementY);
            element.layout(x, elementY + ELEMENT_TITLE_HEIGHT, 200);
            elements.add(registered);
            elementY += ELEMENT_TITLE_HEIGHT + element.contentHeight() + ELEMENT_GAP;
        }

        // The panel fills the space between the top margin and the back-button strip and is never
        // shorter than 40 pixels. A screen 240 pixels high gives 240 - 32 - 38 = 170.
        int panelHeight = Math.max(40, height - PANEL_TOP - PANEL_BOTTOM_MARGIN);
        panel = new MiscPanel(minecraft, width, panelHeight, PANEL_TOP, 0, elementY);
        addRenderableWidget(panel);

        // Saving happens before switching back, so the parent screen sees the updated settings
        // object.
        addRenderableWidget(NavButton.back(width / 2 - 50, height - 30, 100, 20, b -> {
            applyAndSave();
            Minecraft.getInstance().setScreenAndShow(parent);
        }));

        // Sets each revert button for the starting values, since no control callback has run yet.
        updateRevertButton();
        updateMonsterRevertButton();
        updateSparseMonstersRevertButton();
        updateSparseCreaturesRevertButton();
    }

    /**
     * The slider starts at selectedTicks clamped to 400, so a stored 1000 shows a full slider
     * while the field shows 1000. The row's widgets are listed in left-to-right order.
     */
    private Row buildTicksRow(int x, int y) {
        creatureSpawnTicksSlider = makeSlider(x, y, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX,
                Mth.clamp(selectedTicks, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX), 1, 0,
                value -> String.valueOf((int) value), value -> {
                    // Slider moves always land on whole ticks in 1–400. The field is null-checked
                    // because it is created after the slider. Its text is rewritten only when it
                    // differs, so slider and field do not keep re-setting each other.
                    selectedTicks = Mth.clamp((int) Math.round(value), TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                    if (creatureSpawnTicksField != null && !creatureSpawnTicksField.getValue().equals(String.valueOf(selectedTicks))) {
                        creatureSpawnTicksField.setValue(String.valueOf(selectedTicks));
                    }
                    updateRevertButton();
                });

        creatureSpawnTicksField = makeField(x + 145, y, 55, TICKS_FIELD_MAX_LEN, Component.literal("Ticks"),
                String.valueOf(selectedTicks), text -> {
                    // A blank field leaves selectedTicks unchanged, so clearing the text keeps the
                    // last valid value.
                    if (text.isBlank()) {
                        updateRevertButton();
                        return;
                    }
                    try {
                        // Text that is not an integer falls into the catch below and the last
                        // valid value stays. Valid numbers are clamped to 1–9999, so typing 0
                        // selects 1.
                        int value = Mth.clamp(Integer.parseInt(text), TICKS_FIELD_MIN, TICKS_FIELD_MAX);
                        selectedTicks = value;
                        // The slider moves only when its rounded position differs. Typed values
                        // above 400 pin it at 400.
                        int sliderValue = Mth.clamp(value, TICKS_SLIDER_MIN, TICKS_SLIDER_MAX);
                        if ((int) Math.round(creatureSpawnTicksSlider.getValue()) != sliderValue) {
                            creatureSpawnTicksSlider.setValue(sliderValue);
                        }
                        updateRevertButton();
                    } catch (NumberFormatException ignored) {
                    }
                });

        ImageButton revert = makeRevertButton(x + 204, y,
                "easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks", b -> revertTicks());
        revertCreatureSpawnTicksButton = revert;

        ImageButton help = makeHelpButton(x - 22, y,
                "easy_mob_spawn_control.tooltip.creatureIntervalHelp");
        return new Row(Component.translatable("gui.easy_mob_spawn_control.creature_spawn_interval.label"), y - LABEL_TO_CONTROL,
                List.of(help, creatureSpawnTicksSlider, creatureSpawnTicksField, revert));
    }

    /**
     * Follows the ticks row's pattern, but uses a 0.1 step, one shown decimal and formatInterval
     * for the slider label and field text.
     */
    private Row buildMonsterIntervalRow(int x, int y) {
        monsterSpawnIntervalSlider = makeSlider(x, y, MONSTER_INTERVAL_SLIDER_MIN, MONSTER_INTERVAL_SLIDER_MAX,
                Mth.clamp(selectedMonsterInterval, MONSTER_INTERVAL_SLIDER_MIN, MONSTER_INTERVAL_SLIDER_MAX), 0.1, 1,
                MiscScreen::formatInterval, value -> {
                    // Slider values are snapped to 0.1 before being stored, so a raw position of
                    // 1.26 becomes 1.3 and the field shows "1.3".
                    selectedMonsterInterval = Mth.clamp(roundToStep(value),
                            MONSTER_INTERVAL_SLIDER_MIN, MONSTER_INTERVAL_SLIDER_MAX);
                    if (monsterSpawnIntervalField != null && !monsterSpawnIntervalField.getValue().equals(formatInterval(selectedMonsterInterval))) {
                        monsterSpawnIntervalField.setValue(formatInterval(selectedMonsterInterval));
                    }
                    updateMonsterRevertButton();
                });

        monsterSpawnIntervalField = makeField(x + 145, y, 55, MONSTER_INTERVAL_FIELD_MAX_LEN, Component.literal("Interval"),
                formatInterval(selectedMonsterInterval), text -> {
                    if (text.isBlank()) {
                        updateMonsterRevertButton();
                        return;
                    }
                    try {
                        // Commas are accepted as decimal separators, so "2,5" reads as 2.5. The
                        // parsed value is clamped to 0.1–100 but not rounded here; applyAndSave
                        // rounds it.
                        double value = Mth.clamp(Double.parseDouble(text.replace(',', '.')),
                                MONSTER_INTERVAL_FIELD_MIN, MONSTER_INTERVAL_FIELD_MAX);
                        selectedMonsterInterval = value;
                        double sliderValue = Mth.clamp(value, MONSTER_INTERVAL_SLIDER_MIN, MONSTER_INTERVAL_SLIDER_MAX);
                        // Doubles are compared with a small tolerance so tiny floating-point
                        // differences do not move the slider. Values above 5 leave the slider at
                        // its end.
                        if (Math.abs(monsterSpawnIntervalSlider.getValue() - sliderValue) > 1e-6) {
                            monsterSpawnIntervalSlider.setValue(sliderValue);
                        }
                        updateMonsterRevertButton();
                    } catch (NumberFormatException ignored) {
                    }
                });

        ImageButton revert = makeRevertButton(x + 204, y,
                "easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks", b -> revertMonsterInterval());
        revertMonsterSpawnIntervalButton = revert;

        ImageButton help = makeHelpButton(x - 22, y,
                "easy_mob_spawn_control.tooltip.monsterSpawnIntervalHelp");
        return new Row(Component.translatable("gui.easy_mob_spawn_control.monster_spawn_interval.label"), y - LABEL_TO_CONTROL,
                List.of(help, monsterSpawnIntervalSlider, monsterSpawnIntervalField, revert));
    }

    private Row buildSparseMonstersRow(int x, int y) {
        // The starting position is held within -1–512, so the default -1 puts the slider at its
        // left end.
        sparseMonstersSlider = makeSlider(x, y, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX,
                Mth.clamp(Math.max(selectedSparseMonsters, SPARSE_SLIDER_MIN), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX), 1, 0,
                value -> String.valueOf((int) value), value -> {
                    selectedSparseMonsters = Mth.clamp((int) Math.round(value), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                    // -1 is shown as an empty field, since the field reads "-1" as 1.
                    String text = selectedSparseMonsters == -1 ? "" : String.valueOf(selectedSparseMonsters);
                    if (sparseMonstersField != null && !sparseMonstersField.getValue().equals(text)) {
                        sparseMonstersField.setValue(text);
                    }
                    updateSparseMonstersRevertButton();
                });

        sparseMonstersField = makeField(x + 145, y, 55, SPARSE_FIELD_MAX_LEN, Component.literal("Range"),
                selectedSparseMonsters == -1 ? "" : String.valueOf(selectedSparseMonsters), text -> {
                    // Unlike the ticks row, a blank field here means the default range and sets
                    // -1.
                    if (text.isBlank()) {
                        selectedSparseMonsters = -1;
                        updateSparseMonstersRevertButton();
                        return;
                    }
                    try {
                        // Typed numbers are clamped to 1–512, so typing "-1" or "0" selects 1, and
                        // the slider follows to the same value.
                        int value = Mth.clamp(Integer.parseInt(text), SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
                        selectedSparseMonsters = value;
                        int sliderValue = Mth.clamp(value, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                        if ((int) Math.round(sparseMonstersSlider.getValue()) != sliderValue) {
                            sparseMonstersSlider.setValue(sliderValue);
                        }
                        updateSparseMonstersRevertButton();
                    } catch (NumberFormatException ignored) {
                    }
                });

        ImageButton revert = makeRevertButton(x + 204, y,
                "easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks", b -> revertSparseMonsters());
        revertSparseMonstersButton = revert;

        ImageButton help = makeHelpButton(x - 22, y,
                "easy_mob_spawn_control.tooltip.sparseMobRangeHelp");
        return new Row(Component.translatable("gui.easy_mob_spawn_control.sparse_mob_range_monsters.label"), y - LABEL_TO_CONTROL,
                List.of(help, sparseMonstersSlider, sparseMonstersField, revert));
    }

    /**
     * Mirrors the monster sparse row, but reads and writes selectedSparseCreatures and its own
     * controls.
     */
    private Row buildSparseCreaturesRow(int x, int y) {
        sparseCreaturesSlider = makeSlider(x, y, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX,
                Mth.clamp(Math.max(selectedSparseCreatures, SPARSE_SLIDER_MIN), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX), 1, 0,
                value -> String.valueOf((int) value), value -> {
                    selectedSparseCreatures = Mth.clamp((int) Math.round(value), SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                    // -1 is shown as an empty field, since the field reads "-1" as 1.
                    String text = selectedSparseCreatures == -1 ? "" : String.valueOf(selectedSparseCreatures);
                    if (sparseCreaturesField != null && !sparseCreaturesField.getValue().equals(text)) {
                        sparseCreaturesField.setValue(text);
                    }
                    updateSparseCreaturesRevertButton();
                });

        sparseCreaturesField = makeField(x + 145, y, 55, SPARSE_FIELD_MAX_LEN, Component.literal("Range"),
                selectedSparseCreatures == -1 ? "" : String.valueOf(selectedSparseCreatures), text -> {
                    if (text.isBlank()) {
                        selectedSparseCreatures = -1;
                        updateSparseCreaturesRevertButton();
                        return;
                    }
                    try {
                        int value = Mth.clamp(Integer.parseInt(text), SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
                        selectedSparseCreatures = value;
                        int sliderValue = Mth.clamp(value, SPARSE_SLIDER_MIN, SPARSE_SLIDER_MAX);
                        if ((int) Math.round(sparseCreaturesSlider.getValue()) != sliderValue) {
                            sparseCreaturesSlider.setValue(sliderValue);
                        }
                        updateSparseCreaturesRevertButton();
                    } catch (NumberFormatException ignored) {
                    }
                });

        ImageButton revert = makeRevertButton(x + 204, y,
                "easy_mob_spawn_control.tooltip.revert_creature_spawn_check_ticks", b -> revertSparseCreatures());
        revertSparseCreaturesButton = revert;

        ImageButton help = makeHelpButton(x - 22, y,
                "easy_mob_spawn_control.tooltip.sparseMobRangeHelp");
        return new Row(Component.translatable("gui.easy_mob_spawn_control.sparse_mob_range_creatures.label"), y - LABEL_TO_CONTROL,
                List.of(help, sparseCreaturesSlider, sparseCreaturesField, revert));
    }

    /**
     * Builds a 140×20 slider. The anonymous subclass routes label text through format and value
     * changes through applyValue, and the first label is formatted from the starting value.
     */
    private ExtendedSlider makeSlider(int x, int y, double min, double max, double value, double step, int precision,
                                      DoubleFunction<String> format, DoubleConsumer applyValue) {
        return new ExtendedSlider(x, y, 140, 20, Component.empty(), Component.literal(format.apply(value)), min, max, value, step, precision, true) {
            @Override
            protected void updateMessage() {
                setMessage(Component.literal(format.apply(getValue())));
            }

            @Override
            protected void applyValue() {
                applyValue.accept(getValue());
            }
        };
    }

    /**
     * The responder is attached after the starting text is set, so filling in that text does not
     * run the responder.
     */
    private EditBox makeField(int x, int y, int width, int maxLength, Component hint, String value, Consumer<String> responder) {
        EditBox field = new EditBox(font, x, y, width, 20, hint);
        field.setMaxLength(maxLength);
        field.setValue(value);
        field.setResponder(responder);
        return field;
    }

    /**
     * The revert button is an icon without a drawn background; its tooltip text comes from the
     * given translation key.
     */
    private ImageButton makeRevertButton(int x, int y, String tooltipKey, Button.OnPress onPress) {
        ImageButton button = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"), x, y, onPress);
        button.drawBackground = false;
        button.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        return button;
    }

    /**
     * The press action does nothing; the button is there to show its tooltip.
     */
    private ImageButton makeHelpButton(int x, int y, String tooltipKey) {
        ImageButton help = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"), x, y, b -> {
        });
        help.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        help.drawBackground = false;
        return help;
    }

    /**
     * Each update method enables its revert button only while the value differs from the default
     * and keeps it visible. They run after every control change, after reverts, at the end of init
     * and after saving.
     */
    private void updateRevertButton() {
        revertCreatureSpawnTicksButton.active = selectedTicks != defaultTicks;
        revertCreatureSpawnTicksButton.visible = true;
    }

    private void updateMonsterRevertButton() {
        // Interval equality uses a 1e-6 tolerance, so a 1.0 reached through rounding still
        // disables the button.
        revertMonsterSpawnIntervalButton.active = Math.abs(selectedMonsterInterval - defaultMonsterInterval) > 1e-6;
        revertMonsterSpawnIntervalButton.visible = true;
    }

    private void updateSparseMonstersRevertButton() {
        revertSparseMonstersButton.active = selectedSparseMonsters != defaultSparseRange;
        revertSparseMonstersButton.visible = true;
    }

    private void updateSparseCreaturesRevertButton() {
        revertSparseCreaturesButton.active = selectedSparseCreatures != defaultSparseRange;
        revertSparseCreaturesButton.visible = true;
    }

    /**
     * Each revert sets the working value first, then puts the slider and the field on the default,
     * then refreshes its button.
     */
    private void revertTicks() {
        selectedTicks = defaultTicks;
        creatureSpawnTicksSlider.setValue(selectedTicks);
        creatureSpawnTicksField.setValue(String.valueOf(selectedTicks));
        updateRevertButton();
    }

    private void revertMonsterInterval() {
        selectedMonsterInterval = defaultMonsterInterval;
        monsterSpawnIntervalSlider.setValue(selectedMonsterInterval);
        monsterSpawnIntervalField.setValue(formatInterval(selectedMonsterInterval));
        updateMonsterRevertButton();
    }

    private void revertSparseMonsters() {
        selectedSparseMonsters = defaultSparseRange;
        sparseMonstersSlider.setValue(defaultSparseRange);
        // An empty field is how the default -1 is displayed, and the field's responder also reads
        // blank text as -1.
        sparseMonstersField.setValue("");
        updateSparseMonstersRevertButton();
    }

    private void revertSparseCreatures() {
        selectedSparseCreatures = defaultSparseRange;
        sparseCreaturesSlider.setValue(defaultSparseRange);
        sparseCreaturesField.setValue("");
        updateSparseCreaturesRevertButton();
    }

    /**
     * Copies the working values into misc in their stored form. Ticks equal to 400 become -1; the
     * interval is rounded to 0.1 and clamped to 0.1–100; sparse ranges keep -1 and are otherwise
     * clamped to 1–512, so a slider position of 0 is stored as 1. With a preview manager, the
     * values stay in its settings object and nothing is saved to Storage.
     */
    private void applyAndSave() {
        misc.creatureNaturalSpawnCheckTicks = selectedTicks == defaultTicks ? -1 : Mth.clamp(selectedTicks, TICKS_FIELD_MIN, TICKS_FIELD_MAX);
        misc.monsterSpawnInterval = Mth.clamp(roundToStep(selectedMonsterInterval),
                MONSTER_INTERVAL_FIELD_MIN, MONSTER_INTERVAL_FIELD_MAX);
        misc.sparseMobRangeMonsters = selectedSparseMonsters == -1 ? -1 : Mth.clamp(selectedSparseMonsters, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
        misc.sparseMobRangeCreatures = selectedSparseCreatures == -1 ? -1 : Mth.clamp(selectedSparseCreatures, SPARSE_FIELD_MIN, SPARSE_FIELD_MAX);
        if (previewData == null) Storage.saveMisc(misc);
        updateRevertButton();
        updateMonsterRevertButton();
        updateSparseMonstersRevertButton();
        updateSparseCreaturesRevertButton();
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the widgets, then the title is drawn centered 8 pixels from the
        // top. -1 is the packed colour with all bits set, which is opaque white.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 8, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // Forwards each screen tick to the visible elements registered at init.
        for (RegisteredElement element : elements) {
            element.element.tick();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The panel gets mouse events first, and default screen handling runs only if the panel
        // does not consume them. The null check covers events that arrive before init has created
        // the panel, and the same pattern repeats for release, drag and scroll.
        if (panel != null && panel.mouseClicked(event, doubleClick)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (panel != null && panel.mouseReleased(event)) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (panel != null && panel.mouseDragged(event, dragX, dragY)) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (panel != null && panel.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the focused field first, because this screen tracks field focus
        // itself through focusedField.
        if (focusedField != null && focusedField.charTyped(event)) return true;
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (focusedField != null) {
            // With a field focused, escape drops focus and is consumed instead of reaching the
            // screen.
            if (keyEvent.key() == GLFW.GLFW_KEY_ESCAPE) {
                focusedField = null;
                setFocused(null);
                return true;
            }
            // Other keys go to the focused field first and reach the screen only if the field
            // ignores them.
            if (focusedField.keyPressed(keyEvent)) return true;
        }
        return super.keyPressed(keyEvent);
    }

    /**
     * Keeps the screen's own focus in step with focusedField; passing null clears both.
     */
    private void setScreenFocus(EditBox field) {
        focusedField = field;
        setFocused(field);
    }

    /**
     * Scrolls the rows by moving their widgets. At construction it records each row widget
     * together with its unscrolled Y, in matching order, and updatePositions subtracts the scroll
     * offset from those bases. Extra elements are laid out again from their stored title positions
     * instead.
     */
    private class MiscPanel extends MiscScrollPanel {
        private final int contentBottom;
        private final List<AbstractWidget> rowWidgets = new ArrayList<>();
        private final List<Integer> rowBaseYs = new ArrayList<>();

        /**
         * Must be built after rows is filled, since it snapshots the Y of the row widgets.
         * updatePositions(0) then places everything at the unscrolled layout.
         */
        MiscPanel(Minecraft client, int width, int height, int top, int left, int contentBottom) {
            super(left, top, width, height);
            this.contentBottom = contentBottom;
            for (Row row : rows) {
                for (AbstractWidget widget : row.widgets()) {
                    rowWidgets.add(widget);
                    rowBaseYs.add(widget.getY());
                }
            }
            updatePositions(0);
        }

        @Override
        protected int contentHeight() {
            // Adds an 8-pixel margin below the last content; with no extra elements this is 238 +
            // 8 = 246.
            return contentBottom + 8;
        }

        @Override
        protected List<AbstractWidget> widgets() {
            // Builds a fresh list on each call, with row widgets first and then each element's
            // widgets, so the result reflects each element's current widget list.
            List<AbstractWidget> all = new ArrayList<>();
            for (Row row : rows) {
                all.addAll(row.widgets());
            }
            for (RegisteredElement element : elements) {
                all.addAll(element.element.widgets());
            }
            return all;
        }

        @Override
        protected void updatePositions(int scroll) {
            // rowWidgets and rowBaseYs share indices. For example, a widget with base Y 58 at
            // scroll 30 moves to 28.
            for (int i = 0; i < rowWidgets.size(); i++) {
                rowWidgets.get(i).setY(rowBaseYs.get(i) - scroll);
            }
            for (RegisteredElement element : elements) {
                element.element.layout(element.x, element.titleY + ELEMENT_TITLE_HEIGHT - scroll, 200);
            }
        }

        @Override
        protected void onWidgetClicked(AbstractWidget widget) {
            // Clicking any widget that is not an EditBox clears field focus, so keys stop going to
            // the previous field.
            if (widget instanceof EditBox editBox) {
                setScreenFocus(editBox);
            } else {
                setScreenFocus(null);
            }
        }

        @Override
        protected void renderContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Labels and element titles are drawn at their unscrolled Y minus the scroll offset,
            // truncated to whole pixels. Widgets are drawn where updatePositions and layout last
            // placed them, hidden ones are skipped, and 0 is passed as the partial tick.
            int scroll = (int) scrollDistance;
            for (Row row : rows) {
                guiGraphics.text(MiscScreen.this.font, row.label(), rowsX(), row.labelY() - scroll, -1, false);
                for (AbstractWidget widget : row.widgets()) {
                    if (widget.visible) {
                        widget.extractRenderState(guiGraphics, mouseX, mouseY, 0);
                    }
                }
            }
            for (RegisteredElement registered : elements) {
                int titleY = registered.titleY - scroll;
                guiGraphics.text(MiscScreen.this.font, registered.element.title(), registered.x, titleY, -1, false);
                registered.element.render(guiGraphics, MiscScreen.this.font, registered.x, registered.titleY + ELEMENT_TITLE_HEIGHT - scroll, 200,
                        mouseX, mouseY, 0);
                for (AbstractWidget widget : registered.element.widgets()) {
                    if (widget.visible) {
                        widget.extractRenderState(guiGraphics, mouseX, mouseY, 0);
                    }
                }
            }
        }

        /**
         * The same column left edge init uses, recomputed from the current screen width.
         */
        private int rowsX() {
            return MiscScreen.this.width / 2 - 100;
        }
    }
}

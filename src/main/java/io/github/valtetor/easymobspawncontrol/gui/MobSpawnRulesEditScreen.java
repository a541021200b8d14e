/*
 * Edits the spawn rules assigned to one mob, each keyed by a biome id or by "default", with a
 * scrolling list of rules on the left and an entry form on the right. The constructor copies the
 * parent screen's rules for this mob. Save, delete and remove-all change that copy and then call
 * writeBack, which pushes it into the parent's rule library and assignment map. The biome field
 * offers Tab completion from the biome registry and stays in step with the default-rule checkbox.
 * Because init rebuilds every widget, the form text is captured in clearWidgets and restored at
 * the end of init, before any pending preselection or biome choice is applied.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gui.screens.BiomeSelectScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class MobSpawnRulesEditScreen extends Screen {
    /**
     * Keys are biome ids or "default"; the key also serves as the rule's id in the list, in
     * selectedRuleId and in the mob's assignment set.
     */
    private final Map<String, Storage.SpawnRule> previewRules;
    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
    /**
     * The entity's display name, or the raw mobId when it does not parse or is not registered.
     */
    private final String mobName;
    private EditBox biomeField;
    private EditBox minLightField;
    private EditBox maxLightField;
    private EditBox dayFromField;
    private EditBox dayToField;
    private EditBox blockField;
    private Button saveButton;
    private Button backButton;
    private Button newButton;
    private Button removeAllButton;
    private Button deleteButton;
    private Button selectBiomeButton;
    private Checkbox defaultRuleCheckbox;
    private SpawnRulesScrollPanel rulesPanel;
    /**
     * Key of the rule loaded into the form, or null while the form holds a new rule. The list
     * draws this row in yellow, and delete acts only when it is set.
     */
    private String selectedRuleId = null;
    /**
     * Sorted biome ids, filled once in the constructor; it stays empty when no level is loaded, so
     * typed text then gets no completion.
     */
    private final List<String> allBiomeIds = new ArrayList<>();
    /**
     * Text drawn in grey after the typed biome; Tab appends it. An empty string means nothing to
     * complete; for an empty field it holds the player's whole biome id.
     */
    private String biomeHint = "";
    /**
     * Empty unless both a level and a player exist when the screen is built.
     */
    private String playerBiomeId = "";

    /**
     * Chooses where Back leads: a new MobBiomeSpawnEditScreen when true, otherwise the parent
     * screen.
     */
    private boolean comeFromBiomeSpawnScreen;
    /** A keyboard press, the input that onPress takes when the code flips the checkbox. */
    private static final KeyEvent PRESS = new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0);
    /** Set while the biome field's filter unchecks the default rule box for other text. */
    private boolean syncingDefaultRule;
    /**
     * One-shot task that init runs and then clears, so it fires only on the first init after it is
     * set.
     */
    private Runnable afterInit;

    /**
     * Edits go to a private copy of this mob's assigned rules. They reach the parent screen only
     * when writeBack puts them into its rule library and assigns exactly these to the mob, so the
     * two maps never share one instance.
     */
    public MobSpawnRulesEditScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        super(Component.translatable("screen.easy_mob_spawn_control.edit_spawn_rules"));
        this.comeFromBiomeSpawnScreen = false;

        this.spawnControlScreen = spawnControlScreen;
        this.mobId = mobId;
        // Example: a library of {plains, desert, default} with this mob assigned {plains} leaves
        // only plains in the copy; an unassigned mob starts with an empty map.
        this.previewRules = new HashMap<>(spawnControlScreen.getPreviewSpawnRules());
        this.previewRules.keySet().retainAll(spawnControlScreen.getPreviewSpawnRuleAssignments().getOrDefault(mobId, Set.of()));
        loadAllBiomeIds();
        String name;
        try {
            // Identifier.parse throws on a malformed id, and the catch below then falls back to
            // showing the raw id.
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            name = entityType != null ? entityType.getDescription().getString() : mobId;
        } catch (Exception e) {
            name = mobId;
        }
        this.mobName = name;
        // The player's biome and block are read only while in a world; otherwise they stay empty
        // and null.
        if (Minecraft.getInstance().level != null && Minecraft.getInstance().player != null) {
            var biomeHolder = Minecraft.getInstance().player.level().getBiome(Minecraft.getInstance().player.blockPosition());
            playerBiomeId = biomeHolder.unwrapKey().map(key -> key.identifier().toString()).orElse("");

            try {
                // Registry id of the block at the player's position, kept as text.
                Identifier blockId = BuiltInRegistries.BLOCK.getKey(Minecraft.getInstance().player.getInBlockState().getBlock());
                if (blockId != null) {
                    playerFeetBlockId = blockId.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With the biome field empty, the hint shows the player's current biome, so a single Tab
        // fills it in.
        biomeHint = playerBiomeId;
    }

    /**
     * The fields do not exist until init builds them, so the preselection is deferred and runs
     * once at the end of init. An existing rule for the biome is selected; otherwise only its
     * id is typed in.
     */
    public void fromBiomeSpawnScreen(String biomeId) {
        comeFromBiomeSpawnScreen = true;
        afterInit = () -> {
            if (previewRules.containsKey(biomeId)) {
                selectRule(biomeId);
            } else {
                biomeField.setValue(biomeId);
            }
        };
    }

    /**
     * Without a level there is no biome registry to read, and the list stays empty.
     */
    private void loadAllBiomeIds() {
        if (Minecraft.getInstance().level == null) return;
        var biomeRegistry = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.BIOME);
        // Sorting makes the first prefix match in updateBiomeHint the alphabetically smallest id.
        allBiomeIds.addAll(biomeRegistry.keySet().stream()
                .map(Identifier::toString)
                .sorted()
                .collect(Collectors.toList()));
    }

    /**
     * The field contents are captured before the widgets are rebuilt, because init creates new,
     * empty EditBoxes. tryApplySavedState puts the text back afterwards.
     */
    @Override
    protected void clearWidgets() {
        saveState();
        super.clearWidgets();
    }

    private SavedState savedState;

    private record SavedState(String biome, String minLight, String maxLight, String dayFrom, String dayTo,
                              String block, boolean defaultRule) {
    }

    /**
     * Captures all six fields and the checkbox state so that tryApplySavedState can restore them
     * after a rebuild.
     */
    private void saveState() {
        savedState = new SavedState(
                biomeField.getValue(),
                minLightField.getValue(),
                maxLightField.getValue(),
                dayFromField.getValue(),
                dayToField.getValue(),
                blockField.getValue(),
                defaultRuleCheckbox.selected()
        );
    }

    private void tryApplySavedState() {
        // Nothing has been captured yet on the first build, so the fields start empty.
        if (savedState == null) return;
        biomeField.setValue(savedState.biome);
        minLightField.setValue(savedState.minLight);
        maxLightField.setValue(savedState.maxLight);
        dayFromField.setValue(savedState.dayFrom);
        dayToField.setValue(savedState.dayTo);
        blockField.setValue(savedState.block);
        // The checkbox is only flipped when its state differs from the saved one, because onPress
        // flips rather than sets.
        if (savedState.defaultRule && !defaultRuleCheckbox.selected()) {
            defaultRuleCheckbox.onPress(PRESS);
        } else if (!savedState.defaultRule && defaultRuleCheckbox.selected()) {
            defaultRuleCheckbox.onPress(PRESS);
        }
    }

    @Override
    protected void init() {
        super.init();

        int panelX = 15;
        int panelY = 35;
        // The list fills the left half. Example: width 400 gives panelW 175, so the panel spans x
        // 15 to 190. panelH leaves room for the buttons at height - 30.
        int panelW = width / 2 - 25;
        int panelH = height - 75;

        rulesPanel = new SpawnRulesScrollPanel(Minecraft.getInstance(), panelW, panelH, panelY, panelX);
        addRenderableWidget(rulesPanel);

        // The form column starts 170 px from the right edge, with fields 150 wide; at width 400
        // that is x 230 to 380.
        int rightX = width - 170;
        int fieldY = panelY + 15;
        int fieldW = 150;
        int rowGap = 35;

        defaultRuleCheckbox = Checkbox.builder(
                Component.translatable("gui.easy_mob_spawn_control.default_spawn_rule_checkbox"), font).pos(rightX, (fieldY - 37)).onValueChange((box, selected) -> {
            // A checked box locks the biome field to "default"; unchecking by hand clears it. The
            // biome field's filter flips the box back only when the two disagree, so this pair of
            // callbacks cannot bounce forever. When the filter unchecks it, the field is already
            // taking other text, which must not be cleared.
                biomeField.active = !selected;
                if (selected) {
                    biomeField.setValue("default");
                    biomeHint = "";
                } else if (!syncingDefaultRule) {
                    biomeField.setValue("");
                    updateBiomeHint(biomeField.getValue().toLowerCase());
                }
        }).build();
        defaultRuleCheckbox.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.default_spawn_rule_checkbox")));
        addRenderableWidget(defaultRuleCheckbox);

        // The selection screen hands back its choice through the callback and returns this screen.
        // Since init runs again when this screen is shown, the chosen biome is parked in
        // selectScreenBiome and applied at the end of init.
        selectBiomeButton = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                rightX - 23,
                fieldY,
                button -> Minecraft.getInstance().setScreenAndShow(new BiomeSelectScreen(
                        this,
                        1,
                        Set.of(),
                        biomes -> {
                            selectScreenBiome = biomes.stream().findFirst().orElse(null);
                            return MobSpawnRulesEditScreen.this;
                        }
                )));
        addRenderableWidget(selectBiomeButton);

        // Only lowercase id characters pass. Each accepted change refreshes the hint and syncs the
        // checkbox, and it drops the selection once the text no longer equals the selected key.
        // Example: after selecting "minecraft:plains", typing one more letter calls
        // selectRule(null), which disables Delete.
        biomeField = new FilteredEditBox(font, rightX, fieldY, fieldW, 20, Component.empty(), s -> {
            boolean allow = s.isEmpty() || s.matches("[a-z0-9_:./-]+");
            if (allow) {
                updateBiomeHint(s.toLowerCase());
                // Typing the word itself checks the box, whose callback rewrites "default" and
                // locks the field.
                if (s.equals("default")) {
                    if (!defaultRuleCheckbox.selected()) {
                        defaultRuleCheckbox.onPress(PRESS);
                    }
                } else if (defaultRuleCheckbox.selected()) {
                    // The flag tells the checkbox callback not to clear the field while it is
                    // taking the new text.
                    syncingDefaultRule = true;
                    defaultRuleCheckbox.onPress(PRESS);
                    syncingDefaultRule = false;
                }
                if (!s.equals(selectedRuleId)) {
                    selectRule(null);
                }
            }
            return allow;
        });
        addRenderableWidget(biomeField);

        // The light and daytime fields accept only digit strings or empty text; saveRule turns
        // empty text into the open end of the range.
        minLightField = new FilteredEditBox(font, rightX, fieldY + rowGap, fieldW, 20, Component.empty(), s -> s.isEmpty() || s.matches("\\d+"));
        minLightField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.light_level_tip")));
        addRenderableWidget(minLightField);

        maxLightField = new FilteredEditBox(font, rightX, fieldY + rowGap * 2, fieldW, 20, Component.empty(), s -> s.isEmpty() || s.matches("\\d+"));
        maxLightField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.light_level_tip")));
        addRenderableWidget(maxLightField);

        dayFromField = new FilteredEditBox(font, rightX, fieldY + rowGap * 3, fieldW, 20, Component.empty(), s -> s.isEmpty() || s.matches("\\d+"));
        dayFromField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.daytime_tip")));
        addRenderableWidget(dayFromField);

        dayToField = new FilteredEditBox(font, rightX, fieldY + rowGap * 4, fieldW, 20, Component.empty(), s -> s.isEmpty() || s.matches("\\d+"));
        dayToField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.daytime_tip")));
        addRenderableWidget(dayToField);

        // Commas separate several block ids here, and the raised length limit leaves room for long
        // lists.
        blockField = new FilteredEditBox(font, rightX, fieldY + rowGap * 5, fieldW, 20, Component.empty(), s -> s.isEmpty() || s.matches("[a-z0-9_:,./-]+"));
        blockField.setMaxLength(512);
        addRenderableWidget(blockField);

        saveButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.save"), b -> saveRule())
                .bounds(rightX, fieldY + rowGap * 6 + 5, fieldW, 20)
                .build();
        addRenderableWidget(saveButton);

        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b -> deleteSelectedRule())
                .bounds(rightX, fieldY + rowGap * 6 + 30, fieldW, 20)
                .build();
        // Delete stays disabled until selectRule loads an existing rule.
        deleteButton.active = false;
        addRenderableWidget(deleteButton);

        backButton = Button.builder(Component.translatable("gui.back"), b -> {
            if (comeFromBiomeSpawnScreen) {
                // A fresh biome spawn screen for this mob is built instead of returning to an
                // earlier instance.
                Minecraft.getInstance().setScreenAndShow(new MobBiomeSpawnEditScreen(spawnControlScreen, mobId));
            } else {
                Minecraft.getInstance().setScreenAndShow(spawnControlScreen);
            }
        }).bounds(10, height - 30, 110, 20).build();
        addRenderableWidget(backButton);

        newButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"), b -> newRule())
                .bounds(10 + 120, height - 30, 90, 20).build();
        addRenderableWidget(newButton);

        removeAllButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.remove_all"), b -> {
            // Only the keys are dropped here, so writeBack assigns the mob an empty set, while
            // putAll leaves the rule entries in the library.
            previewRules.clear();
            writeBack();
            rulesPanel.refresh();
            clearFields();
        }).bounds(110 + 120, height - 30, 100, 20).build();
        addRenderableWidget(removeAllButton);

        // Order matters: the list and restored text come first, then the pending preselection,
        // then a biome picked on the selection screen, so each later step overrides the text
        // before it.
        rulesPanel.refresh();
        tryApplySavedState();

        if (afterInit != null) {
            afterInit.run();
            afterInit = null;
        }

        if (selectScreenBiome != null) {
            biomeField.setValue(selectScreenBiome);
            selectScreenBiome = null;
        }
    }

    private String playerFeetBlockId;

    /**
     * Biome picked on the selection screen, held until the next init and then cleared.
     */
    private String selectScreenBiome = null;

    /**
     * Example: input "minecraft:pl" against "minecraft:plains" gives the hint "ains"; with no
     * match the hint is empty.
     */
    private void updateBiomeHint(String input) {
        if (input.isEmpty()) {
            biomeHint = playerBiomeId;
            return;
        }
        List<String> matches = allBiomeIds.stream()
                .filter(id -> id.toLowerCase().startsWith(input))
                .limit(1)
                .toList();
        // Only the part past the typed prefix is kept, since it is drawn right after the existing
        // text.
        biomeHint = matches.isEmpty() ? "" : matches.get(0).substring(input.length());
    }

    /**
     * Resets the form to a new, unselected rule and unchecks the default box if it is set.
     */
    private void clearFields() {
        biomeField.setValue("");
        minLightField.setValue("");
        maxLightField.setValue("");
        dayFromField.setValue("");
        dayToField.setValue("");
        blockField.setValue("");
        selectedRuleId = null;
        biomeHint = playerBiomeId;
        saveButton.active = true;
        deleteButton.active = false;
        if (defaultRuleCheckbox.selected()) {
            defaultRuleCheckbox.onPress(PRESS);
        }
    }

    private void newRule() {
        clearFields();
    }

    /**
     * Builds a rule string from the form and parses it. Example: min light "7", max empty, daytime
     * empty, blocks "minecraft:stone,minecraft:dirt" give
     * "light=7-15,daytime=any,block=minecraft:stone;minecraft:dirt".
     */
    private void saveRule() {
        try {
            String biomeId = biomeField.getValue().trim();
            String minLightStr = minLightField.getValue().trim();
            String maxLightStr = maxLightField.getValue().trim();
            String dayFromStr = dayFromField.getValue().trim();
            String dayToStr = dayToField.getValue().trim();
            String block = blockField.getValue().trim();

            if (biomeId.isEmpty() && minLightStr.isEmpty() && maxLightStr.isEmpty() && dayFromStr.isEmpty()
                    && dayToStr.isEmpty() && block.isEmpty())
                return;
            // A rule needs a biome key, so nothing is saved without one.
            if (biomeId.isEmpty()) return;

            // One empty end is filled with the full range limit, 0 or 15 for light and 0 or 23999
            // for daytime; with both ends empty the text is "any".
            String lightPart = minLightStr.isEmpty() && maxLightStr.isEmpty() ? "any"
                    : (minLightStr.isEmpty() ? "0" : minLightStr) + "-" + (maxLightStr.isEmpty() ? "15" : maxLightStr);
            String dayPart = dayFromStr.isEmpty() && dayToStr.isEmpty() ? "any"
                    : (dayFromStr.isEmpty() ? "0" : dayFromStr) + "-" + (dayToStr.isEmpty() ? "23999" : dayToStr);
            // Commas inside the block list become semicolons because commas separate the keys of
            // the rule string. The default rule gets an empty biome set; any other rule gets just
            // its own id.
            Storage.SpawnRule rules = Storage.parseSpawnRule(
                    "light=" + lightPart + ",daytime=" + dayPart + ",block=" + (block.isEmpty() ? "any" : block.replace(",", ";")), 0,
                    biomeId.equals("default") ? new LinkedHashSet<>() : new LinkedHashSet<>(Set.of(biomeId)));

            // put replaces any rule with the same key, so saving a biome that is already listed
            // edits that rule in place.
            previewRules.put(biomeId, rules);
            writeBack();

            rulesPanel.refresh();
            // Only the biome is cleared, so the light, daytime and block values stay for the next
            // rule.
            biomeField.setValue("");
            selectedRuleId = null;
            biomeHint = playerBiomeId;
            saveButton.active = true;
            deleteButton.active = false;
            if (defaultRuleCheckbox.selected()) {
                defaultRuleCheckbox.onPress(PRESS);
            }
        } catch (Exception e) {
        }
    }

    private void deleteSelectedRule() {
        // Without a selection nothing is deleted. The removed key leaves the mob's assignments,
        // while the library entry stays, because writeBack only adds.
        if (selectedRuleId != null) {
            previewRules.remove(selectedRuleId);
            writeBack();
            rulesPanel.refresh();
            clearFields();
        }
    }

    /** The mob's rules go into the rule library under their keys, and the mob is assigned exactly these. */
    private void writeBack() {
        spawnControlScreen.getPreviewSpawnRules().putAll(previewRules);
        // keySet is a live view of previewRules, so a copy is stored to keep the parent's set
        // independent.
        spawnControlScreen.getPreviewSpawnRuleAssignments().put(mobId, new LinkedHashSet<>(previewRules.keySet()));
    }

    private void selectRule(String ruleBiomeId) {
        // The id is stored before the fields are set, so the biome filter sees matching text and
        // keeps the selection. A null or unknown id only disables Delete and leaves the form as it
        // is.
        selectedRuleId = ruleBiomeId;
        Storage.SpawnRule rules = previewRules.get(ruleBiomeId);
        if (rules == null) {
            deleteButton.active = false;
            return;
        }
        biomeField.setValue(ruleBiomeId != null ? ruleBiomeId.toString() : "");
        minLightField.setValue(rules.minLight != null ? String.valueOf(rules.minLight) : "");
        maxLightField.setValue(rules.maxLight != null ? String.valueOf(rules.maxLight) : "");
        dayFromField.setValue(rules.dayFrom != null ? String.valueOf(rules.dayFrom) : "");
        dayToField.setValue(rules.dayTo != null ? String.valueOf(rules.dayTo) : "");
        // Blocks are joined with commas to match the syntax the block field accepts.
        blockField.setValue(rules.blockIds != null ? rules.getBlockIdsAsString(",") : "");
        deleteButton.active = true;
        saveButton.active = true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Tab completes only while the biome field has focus and a hint exists; otherwise the key
        // gets normal handling, such as focus movement.
        if (keyCode == GLFW.GLFW_KEY_TAB && biomeField.isFocused() && !biomeHint.isEmpty()) {
            biomeField.setValue(biomeField.getValue() + biomeHint);
            biomeHint = "";
            // The hint is recomputed for the longer text, which usually leaves it empty after a
            // full match.
            updateBiomeHint(biomeField.getValue().toLowerCase());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(g, mouseX, mouseY, partialTicks);

        g.centeredText(font, this.title, width / 2, 8, 0xFFFFFFFF);
        // The subtitle shows the mob's display name with its registry id in grey.
        g.centeredText(font, Component.literal(mobName + " (" + mobId + ")"), width / 2, 25, 0xFF808080);

        // These layout numbers must match those in init, or labels and placeholders drift from
        // their fields.
        int panelX = 15;
        int panelY = 35;
        int panelW = width / 2 - 25;
        int panelH = height - 75;
        int fieldY = panelY + 15;
        int rowGap = 35;

        // The scissor keeps scrolled rows from drawing outside the panel area.
        g.enableScissor(panelX, panelY, panelX + panelW, panelY + panelH);
        rulesPanel.extractRenderState(g, mouseX, mouseY, partialTicks);
        g.disableScissor();

        int rightX = width - 170;
        g.text(font, Component.literal("Biome:"), rightX, panelY + 5, 0xFFFFFFFF);
        if (!biomeHint.isEmpty()) {
            // The hint starts 5 px past the width of the typed text, so it reads as a greyed
            // continuation of the field.
            g.text(font, Component.literal(biomeHint),
                    rightX + font.width(biomeField.getValue()) + 5, panelY + 5 + 16, 0xFF808080);
        }
        g.text(font, Component.literal("Min light:"), rightX, panelY + 5 + rowGap, 0xFFFFFFFF);
        g.text(font, Component.literal("Max light:"), rightX, panelY + 5 + rowGap * 2, 0xFFFFFFFF);
        g.text(font, Component.literal("Daytime from:"), rightX, panelY + 5 + rowGap * 3, 0xFFFFFFFF);
        g.text(font, Component.literal("Daytime to:"), rightX, panelY + 5 + rowGap * 4, 0xFFFFFFFF);
        g.text(font, Component.literal("Block ids, comma-separated:"), rightX, panelY + 5 + rowGap * 5, 0xFFFFFFFF);

        // Grey placeholders in empty fields show the value saveRule assumes for that end of the
        // range.
        if (minLightField.getValue().isEmpty()) {
            g.text(font, Component.literal("0"), rightX + 4, fieldY + rowGap + 6, 0xFF808080);
        }

        if (maxLightField.getValue().isEmpty()) {
            g.text(font, Component.literal("15"), rightX + 4, fieldY + rowGap * 2 + 6, 0xFF808080);
        }

        if (dayFromField.getValue().isEmpty()) {
            g.text(font, Component.literal("0"), rightX + 4, fieldY + rowGap * 3 + 6, 0xFF808080);
        }

        if (dayToField.getValue().isEmpty()) {
            g.text(font, Component.literal("24000"), rightX + 4, fieldY + rowGap * 4 + 6, 0xFF808080);
        }

        if (blockField.getValue().isEmpty()) {
            g.text(font, Component.literal("any"), rightX + 4, fieldY + rowGap * 5 + 6, 0xFF808080);
        }
    }

    /**
     * The list keeps a sorted snapshot of the keys, so refresh must follow every change to
     * previewRules, or rows go stale. Each row looks its rule up by key when drawn.
     */
    private final class SpawnRulesScrollPanel extends ScrollPanel {
        private List<String> ruleBiomeIds = new ArrayList<>();

        public SpawnRulesScrollPanel(Minecraft client, int width, int height, int top, int left) {
            super(client, width, height, top, left);
            refreshRules();
        }

        public void refreshRules() {
            this.ruleBiomeIds = new ArrayList<>(previewRules.keySet());
            // Case-insensitive sorting keeps the list order steady regardless of how ids are
            // written.
            this.ruleBiomeIds.sort(String.CASE_INSENSITIVE_ORDER);
        }

        public void refresh() {
            refreshRules();
        }

        @Override
        protected int getContentHeight() {
            // Each row is 25 px, plus 8 px of padding; three rules give 83.
            return ruleBiomeIds.size() * 25 + 8;
        }

        @Override
        protected void drawPanel(GuiGraphicsExtractor g, int entryRight, int relativeY, int mouseX, int mouseY) {
            int y = relativeY + 4;
            for (String ruleBiomeId : ruleBiomeIds) {
                Storage.SpawnRule rules = previewRules.get(ruleBiomeId);
                g.text(font, Component.literal(ruleBiomeId), left + 5, y + 5,
                        selectedRuleId != null && selectedRuleId.equals(ruleBiomeId) ? 0xFFFFFF00 : 0xFFFFFFFF);

                g.text(font, Component.literal(describeRule(ruleBiomeId, rules)),
                        left + 5,
                        y + 15, 0xFFA0A0A0);
                // A translucent fill marks the row under the mouse.
                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    g.fill(left, y, left + width, y + 25, 0x70606060);
                }
                y += 25;
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mouseX = event.x(), mouseY = event.y();
            int entryHeight = 25;
            int index = 0;
            for (String ruleId : ruleBiomeIds) {
                // entries move up as the panel is scrolled
                int y = top + border + (index * entryHeight) + 4 - (int) scrollDistance;
                // This hit-test must match drawPanel's row layout, top + border + index * 25 + 4,
                // shifted by the scroll distance. Otherwise clicks select the wrong row. Rows
                // scrolled out of the panel take no click.
                if (isMouseOver(mouseX, mouseY) && mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + entryHeight) {
                    selectRule(ruleId);
                    return true;
                }
                index++;
            }
            // A click that hits no row goes to the scroll panel's own handling.
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public NarratableEntry.NarrationPriority narrationPriority() {
            // The list is left out of narration.
            return NarratableEntry.NarrationPriority.NONE;
        }

        @Override
        public void updateNarration(NarrationElementOutput narrationElementOutput) {
        }
    }

    /**
     * Example: maxLight, dayFrom and dayTo null, minLight 7 and blocks {minecraft:stone,
     * minecraft:dirt} give "biome=minecraft:plains, light=7-15, daytime=any, block=minecraft:stone
     * +1". A null biome reads "biome=any".
     */
    private String describeRule(String biomeId, Storage.SpawnRule rules) {
        List<String> parts = new ArrayList<>();
        parts.add(biomeId == null ? "biome=any" : "biome=" + biomeId);
        parts.add(rules.minLight == null && rules.maxLight == null ? "light=any" :
                "light=" + (rules.minLight == null ? 0 : rules.minLight) + "-" + (rules.maxLight == null ? 15 : rules.maxLight));
        parts.add(rules.dayFrom == null && rules.dayTo == null ? "daytime=any" :
                "daytime=" + (rules.dayFrom == null ? 0 : rules.dayFrom) + "-" + (rules.dayTo == null ? 23999 : rules.dayTo));
        // Only the first block is named, followed by a count of the others so that the row stays
        // short.
        parts.add(rules.blockIds == null ? "block=any" : "block=" + rules.blockIds.stream().findFirst().map(String::toString).orElse(null)
                + (rules.blockIds.size() > 1 ? " +" + (rules.blockIds.size() - 1) : ""));

        return String.join(", ", parts);
    }
}

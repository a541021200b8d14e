/*
 * Lets the player create or edit one spawn rule held in the preview rule map of a
 * SpawnControlScreen, then returns to the SpawnRulesScreen it came from. init builds filtered text
 * fields and toggle buttons, then fills them from the existing rule or blanks them. The saved*
 * strings carry the typed text and the weather, sky and strict toggle values across widget
 * rebuilds and trips to the biome and block picker screens. saveRule turns the fields into a
 * comma-separated key=value rule string, checks it with Storage.SpawnRuleValidator, parses it with
 * Storage.parseSpawnRule and writes the result back, moving assignments when the rule is renamed.
 * Rendering adds grey placeholders, left-side labels and a completion hint for the biome being
 * typed.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.MobSelector;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public class SpawnRuleEditScreen extends Screen {
    /**
     * Owner of the preview spawn rules and their assignments; saves write into its maps and
     * deletes go through its removeSpawnRule.
     */
    private final SpawnControlScreen spawnControlScreen;
    /**
     * Screen shown again on back, save and delete; after a save it is told about the edit or
     * rename, and saveRule checks it for null before doing so.
     */
    private final SpawnRulesScreen parent;
    private final String originalRuleId; // null for new rule
    /**
     * Mob id that a new rule starts limited to; null when the screen was not opened from a mob's
     * list. When an existing rule is edited it is not used, because availability is then copied
     * from the original rule.
     */
    private final String presetMobId;

    private EditBox ruleNameField;
    private EditBox biomeField;
    private EditBox minLightField;
    private EditBox maxLightField;
    private EditBox dayFromField;
    private EditBox dayToField;
    private EditBox heightMinField;
    private EditBox heightMaxField;
    private EditBox blockField;
    private Button weatherButton;
    private Button skyAccessButton;
    private Button strictButton;
    private Button saveButton;
    private Button backButton;
    private Button deleteButton;
    /**
     * Suffix that would complete the last biome entry being typed; empty when nothing matches or
     * nothing is typed.
     */
    private String biomeHint = "";
    /**
     * Comma-joined selection returned by the biome picker, held until rebuildWidgets puts it into
     * the field; null when there is none pending.
     */
    private String selectScreenBiomes = null;
    /**
     * Comma-joined selection returned by the block picker, handled the same way as
     * selectScreenBiomes.
     */
    private String selectScreenBlocks = null;

    /**
     * Every biome registry id as a string, sorted, so the first prefix match in updateBiomeHint is
     * the alphabetically first one. It stays empty when no world is loaded, and then no hint is
     * ever shown.
     */
    private final List<String> allBiomeIds = new ArrayList<>();

    // Saved state for restoring after the widgets are rebuilt
    private String savedRuleName = "";
    private String savedBiomeText = "";
    private String savedMinLight = "";
    private String savedMaxLight = "";
    private String savedDayFrom = "";
    private String savedDayTo = "";
    private String savedHeightMin = "";
    private String savedHeightMax = "";
    /**
     * The toggle values live only in these strings, not in the buttons, so saveRule and
     * updateToggleTexts read them directly and a rebuild cannot lose them unless init overwrites
     * them.
     */
    private String savedWeather = "any";
    private String savedSkyAccess = "any";
    private String savedStrict = "false";
    private String savedBlockIds = "";

    /**
     * The weather and sky toggles step through the same lists the validator exposes, in their
     * stored order.
     */
    private static final List<String> WEATHER_VALUES = Storage.SpawnRuleValidator.WEATHER_VALUES;
    private static final List<String> SKY_VALUES = Storage.SpawnRuleValidator.SKY_VALUES;

    /**
     * Opens without a preset mob; a null ruleId means a new rule.
     */
    public SpawnRuleEditScreen(SpawnControlScreen spawnControlScreen, SpawnRulesScreen parent, String ruleId) {
        this(spawnControlScreen, parent, ruleId, null);
    }

    public SpawnRuleEditScreen(SpawnControlScreen spawnControlScreen, SpawnRulesScreen parent, String ruleId, String presetMobId) {
        // A non-null rule id selects the edit title, a null one the new-rule title.
        super(ruleId != null ? Component.translatable("screen.easy_mob_spawn_control.edit_spawn_rule") : Component.translatable("screen.easy_mob_spawn_control.new_spawn_rule"));
        this.spawnControlScreen = spawnControlScreen;
        this.parent = parent;
        this.originalRuleId = ruleId;
        this.presetMobId = presetMobId;
        // The biome list is read once, and the hint reset to empty, before any widget exists.
        loadAllBiomeIds();
        updateBiomeHint("");
    }

    private void loadAllBiomeIds() {
        if (Minecraft.getInstance().level == null) return;
        Registry<Biome> biomeRegistry = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.BIOME);
        allBiomeIds.addAll(biomeRegistry.keySet().stream()
                .map(Identifier::toString)
                .sorted()
                .collect(Collectors.toList()));
    }

    @Override
    protected void init() {
        super.init();

        int fieldW = 70;
        int fullW = 150;
        int gap = 30;
        int pairGap = 90;
        int rowW = fullW * 2 + pairGap;

        // With rowW = 150 * 2 + 90 = 390, x is width / 2 - 95, so on a 400-wide screen the left
        // fields of each pair start at 105 and the right ones at 105 + 70 + 90 = 265.
        int x = (this.width / 2) - (rowW / 2) + 100;
        // Rows lie gap apart from y: name at 35, biomes at 65, light at 95, daytime at 125, height
        // at 155 and blocks at 185.
        int y = 35;

        // Rule name field
        ruleNameField = new FilteredEditBox(this.font, (this.width / 2) - (fullW / 2), y, fullW, 20, Component.empty(), text -> text.isEmpty() || text.matches("[a-z0-9_:,.#*/-]+"));
        ruleNameField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.name_id_field")));
        ruleNameField.setMaxLength(128);
        this.addRenderableWidget(ruleNameField);

        // Biome field
        // The hint is refreshed only for text the filter accepts, so it always matches what is
        // actually in the field.
        biomeField = new FilteredEditBox(this.font, (this.width / 2) - (fullW / 2), y + gap, fullW, 20, Component.empty(), text -> {
            boolean allowed = text.isEmpty() || text.matches("[a-z0-9_:,.#*/-]+");
            if (allowed) {
                updateBiomeHint(text.toLowerCase(Locale.ROOT));
            }
            return allowed;
        });
        biomeField.setMaxLength(Integer.MAX_VALUE);
        biomeField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.biome_field")));
        this.addRenderableWidget(biomeField);

        // Biome select button
        this.addRenderableWidget(new ImageButton(
                Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                biomeField.getX() + biomeField.getWidth() + 3,
                biomeField.getY(),
                button -> {
                    // The picker starts from the entries currently typed; its callback stores the
                    // joined result both as pending text and in savedBiomeText, so a rebuild or
                    // restore shows the new selection, and returns this screen.
                    Minecraft.getInstance().setScreenAndShow(new BiomeSelectScreen(
                            this,
                            Integer.MAX_VALUE,
                            parseBiomeList(biomeField.getValue()),
                            selectedBiomes -> {
                                selectScreenBiomes = String.join(",", selectedBiomes);
                                savedBiomeText = selectScreenBiomes;
                                return this;
                            }
                    ));
                }
        ));

        // Row 1: Min/Max light (0-15)
        int row1Y = y + gap * 2;
        // Digits only; an empty box means that side is open, and saveRule fills 0 or 15 for a
        // blank side.
        minLightField = new FilteredEditBox(this.font, x, row1Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        minLightField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.light_level_tip")));
        // Two characters allow values up to 99; the range check is left to the validator once
        // saveRule has built the rule text.
        minLightField.setMaxLength(2);
        this.addRenderableWidget(minLightField);

        maxLightField = new FilteredEditBox(this.font, x + fieldW + pairGap, row1Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        maxLightField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.light_level_tip")));
        maxLightField.setMaxLength(2);
        this.addRenderableWidget(maxLightField);

        // Weather button
        weatherButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.weather_toggle"), b -> cycleWeather())
                .bounds((this.width / 2) - (fullW / 2), y + (gap * 6) + 5, fullW, 20).build();
        // The three toggles stack below the block row at y + 185, y + 210 and y + 235, that is
        // 220, 245 and 270 for y = 35.
        this.addRenderableWidget(weatherButton);

        // Row 2: Daytime from/to (0-23999)
        int row2Y = y + gap * 3;
        dayFromField = new FilteredEditBox(this.font, x, row2Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        dayFromField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.daytime_tip")));
        // Up to twelve digits; whether the tick value is in range is decided by the validator, not
        // here.
        dayFromField.setMaxLength(12);
        this.addRenderableWidget(dayFromField);

        dayToField = new FilteredEditBox(this.font, x + fieldW + pairGap, row2Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        dayToField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.daytime_tip")));
        dayToField.setMaxLength(12);
        this.addRenderableWidget(dayToField);

        // Sky access button
        skyAccessButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.sky_toggle"), b -> cycleSkyAccess())
                .bounds((this.width / 2) - (fullW / 2), y + (gap * 6) + 30, fullW, 20).build();
        this.addRenderableWidget(skyAccessButton);

        // Strict button
        strictButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.strict_toggle"), b -> toggleStrict())
                .bounds((this.width / 2) - (fullW / 2), y + (gap * 6) + 55, fullW, 20).build();
        this.addRenderableWidget(strictButton);

        // Row 3: Height from/to
        int row3Y = y + gap * 4;
        // An optional leading minus allows negative heights such as -64; a blank box becomes an
        // open end in saveRule.
        heightMinField = new FilteredEditBox(this.font, x, row3Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("-?\\d*"));
        heightMinField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.height_min")));
        heightMinField.setMaxLength(12);
        this.addRenderableWidget(heightMinField);

        heightMaxField = new FilteredEditBox(this.font, x + fieldW + pairGap, row3Y, fieldW, 20, Component.empty(), text -> text.isEmpty() || text.matches("-?\\d*"));
        heightMaxField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.height_max")));
        heightMaxField.setMaxLength(12);
        this.addRenderableWidget(heightMaxField);

        // Block IDs field
        // Semicolons are accepted as well as commas, since saveRule writes the block list with
        // semicolons.
        blockField = new FilteredEditBox(this.font, (this.width / 2) - (fullW / 2), y + gap * 5, fullW, 20, Component.empty(), text -> text.isEmpty() || text.matches("[a-z0-9_:,.#*/;\\-]+")); // Note: semicolon and dash
        blockField.setMaxLength(Integer.MAX_VALUE);
        blockField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.block_field")));
        this.addRenderableWidget(blockField);

        // Block select button
        this.addRenderableWidget(new ImageButton(
                Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                blockField.getX() + blockField.getWidth() + 3,
                blockField.getY(),
                button -> {
                    // The block picker gets the current entries split on commas by parseBiomeList;
                    // its result is joined with commas and, like the biome picker's, held as
                    // pending text and in savedBlockIds.
                    Minecraft.getInstance().setScreenAndShow(new ItemSelectScreen(
                            this,
                            Integer.MAX_VALUE,
                            parseBiomeList(blockField.getValue()),
                            selectedBlocks -> {
                                selectScreenBlocks = String.join(",", selectedBlocks);
                                savedBlockIds = selectScreenBlocks;
                                return this;
                            }
                    ));
                }
        ));

        // Save and Delete buttons
        saveButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.save"), b -> saveRule())
                .bounds((this.width / 2) - (fullW / 2), y + (gap * 6) + 5, fullW, 20).build();
        // The button ignores saveRule's boolean result, so on any failure the screen simply stays
        // open with the typed values.
        this.addRenderableWidget(saveButton);

        // Deleting is only effective for an existing rule; see deleteRule.
        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"), b -> deleteRule())
                .bounds((this.width / 2) - (fullW / 2), y + (gap * 6) + 30, fullW, 20).build();
        this.addRenderableWidget(deleteButton);

        // Position save and delete to the bottom right
        saveButton.setPosition(this.width - saveButton.getWidth() - 5, this.height - 50);
        deleteButton.setPosition(this.width - deleteButton.getWidth() - 5, this.height - 25);

        // Going back discards the edits, since the preview maps are only written by saveRule and
        // deleteRule.
        backButton = Button.builder(Component.translatable("gui.back"), b -> Minecraft.getInstance().setScreenAndShow(parent))
                .bounds(10, this.height - 25, 90, 20).build();
        this.addRenderableWidget(backButton);

        // Load values
        if (originalRuleId != null && spawnControlScreen.getPreviewSpawnRules().containsKey(originalRuleId)) {
            fillFromRule(originalRuleId, spawnControlScreen.getPreviewSpawnRules().get(originalRuleId));
        } else {
            clearFields();
        }
        updateToggleTexts();
    }

    @Override
    protected void rebuildWidgets() {
        // The superclass call lays out the widgets again and init refills them from the rule or
        // clears them, so the typed values and the three toggles are copied out first and put
        // back afterwards.
        saveCurrentValues();
        String weather = savedWeather, skyAccess = savedSkyAccess, strict = savedStrict;
        super.rebuildWidgets();
        savedWeather = weather;
        savedSkyAccess = skyAccess;
        savedStrict = strict;
        restoreFields();

        // A picker result overrides what restoreFields just wrote and is then cleared, so a later
        // rebuild keeps the user's further edits instead of reapplying the old selection.
        if (selectScreenBiomes != null) {
            biomeField.setValue(selectScreenBiomes);
            savedBiomeText = selectScreenBiomes;
            selectScreenBiomes = null;
        }

        if (selectScreenBlocks != null) {
            blockField.setValue(selectScreenBlocks);
            savedBlockIds = selectScreenBlocks;
            selectScreenBlocks = null;
        }
    }

    /**
     * The null checks let this run before init has created the widgets; in that case the saved
     * strings keep their earlier values.
     */
    private void saveCurrentValues() {
        if (ruleNameField != null) savedRuleName = ruleNameField.getValue();
        if (biomeField != null) savedBiomeText = biomeField.getValue();
        if (minLightField != null) savedMinLight = minLightField.getValue();
        if (maxLightField != null) savedMaxLight = maxLightField.getValue();
        if (dayFromField != null) savedDayFrom = dayFromField.getValue();
        if (dayToField != null) savedDayTo = dayToField.getValue();
        if (heightMinField != null) savedHeightMin = heightMinField.getValue();
        if (heightMaxField != null) savedHeightMax = heightMaxField.getValue();
        if (blockField != null) savedBlockIds = blockField.getValue();
    }

    /**
     * Needs every widget to exist, so it runs only after init, here from rebuildWidgets.
     */
    private void restoreFields() {
        ruleNameField.setValue(savedRuleName);
        biomeField.setValue(savedBiomeText);
        minLightField.setValue(savedMinLight);
        maxLightField.setValue(savedMaxLight);
        dayFromField.setValue(savedDayFrom);
        dayToField.setValue(savedDayTo);
        heightMinField.setValue(savedHeightMin);
        heightMaxField.setValue(savedHeightMax);
        blockField.setValue(savedBlockIds);
        updateToggleTexts();
    }

    private void toggleStrict() {
        // "false" becomes "true" and back; any other string parses as false and so becomes "true".
        savedStrict = String.valueOf(!Boolean.parseBoolean(savedStrict));
        updateToggleTexts();
    }

    /**
     * Fills every box from the stored rule and sets the three toggle strings, replacing anything
     * typed before.
     */
    private void fillFromRule(String ruleId, Storage.SpawnRule rule) {
        ruleNameField.setValue(ruleId);
        // A null biome string means the rule holds no biome list; the empty field is then drawn
        // with the any placeholder.
        String biomeStr = rule.getBiomeIdsAsString(",");
        if (biomeStr != null) {
            biomeField.setValue(biomeStr);
        } else {
            biomeField.setValue("");
        }
        minLightField.setValue(rule.minLight != null ? String.valueOf(rule.minLight) : "");
        maxLightField.setValue(rule.maxLight != null ? String.valueOf(rule.maxLight) : "");
        dayFromField.setValue(rule.dayFrom != null ? String.valueOf(rule.dayFrom) : "");
        dayToField.setValue(rule.dayTo != null ? String.valueOf(rule.dayTo) : "");
        // Integer.MIN_VALUE and Integer.MAX_VALUE are the open ends saveRule writes for a blank
        // height box, so they show as empty again rather than as the extreme number.
        heightMinField.setValue(rule.heightFrom != null && rule.heightFrom != Integer.MIN_VALUE ? String.valueOf(rule.heightFrom) : "");
        heightMaxField.setValue(rule.heightTo != null && rule.heightTo != Integer.MAX_VALUE ? String.valueOf(rule.heightTo) : "");
        blockField.setValue(rule.blockIds != null ? rule.getBlockIdsAsString(",") : "");
        // Missing weather or sky values fall back to any, the same start values clearFields uses.
        savedWeather = rule.weather != null ? rule.weather : "any";
        savedSkyAccess = rule.skyAccess != null ? rule.skyAccess : "any";
        savedStrict = String.valueOf(rule.strict);
        updateToggleTexts();
    }

    private void clearFields() {
        ruleNameField.setValue("");
        biomeField.setValue("");
        minLightField.setValue("");
        maxLightField.setValue("");
        dayFromField.setValue("");
        dayToField.setValue("");
        heightMinField.setValue("");
        heightMaxField.setValue("");
        blockField.setValue("");
        savedWeather = "any";
        savedSkyAccess = "any";
        savedStrict = "false";
        updateToggleTexts();
    }

    /**
     * Stores only the missing suffix: typing "minecraft:pl" gives "ains" when "minecraft:plains"
     * is the first sorted match. Only the entry after the last comma is completed.
     */
    private void updateBiomeHint(String fieldText) {
        // lastIndexOf gives -1 when there is no comma, so the whole text is used; with
        // "minecraft:plains,minecraft:de" only "minecraft:de" is matched.
        String text = fieldText.substring(fieldText.lastIndexOf(',') + 1);
        if (text.isEmpty()) {
            biomeHint = "";
            return;
        }
        // Ids are lowercased before the prefix test and the biome filter passes lowercased text,
        // so case does not affect the match.
        List<String> matches = allBiomeIds.stream()
                .filter(id -> id.toLowerCase(Locale.ROOT).startsWith(text))
                .limit(1)
                .toList();
        // The typed part is cut off the match, so only the missing characters are drawn after the
        // text.
        biomeHint = matches.isEmpty() ? "" : matches.get(0).substring(text.length());
    }

    private void cycleWeather() {
        // An unknown current value gives index -1, so (-1 + 1) % size selects the first entry; the
        // last entry wraps round to the first in the same way.
        int idx = WEATHER_VALUES.indexOf(savedWeather);
        savedWeather = WEATHER_VALUES.get((idx + 1) % WEATHER_VALUES.size());
        updateToggleTexts();
    }

    private void cycleSkyAccess() {
        int idx = SKY_VALUES.indexOf(savedSkyAccess);
        savedSkyAccess = SKY_VALUES.get((idx + 1) % SKY_VALUES.size());
        updateToggleTexts();
    }

    /**
     * The null guards let it be called before init has created the buttons.
     */
    private void updateToggleTexts() {
        if (weatherButton != null)
            weatherButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.weather_toggle",
                    Component.translatable("easy_mob_spawn_control." + savedWeather).getString()));
        if (skyAccessButton != null)
            skyAccessButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.sky_toggle",
                    Component.translatable("easy_mob_spawn_control." + savedSkyAccess).getString()));
        if (strictButton != null)
            strictButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.strict_toggle",
                    Component.translatable("easy_mob_spawn_control." + (Boolean.parseBoolean(savedStrict) ? "on" : "off")).getString()));
    }

    private boolean saveRule() {
        try {
            String ruleName = ruleNameField.getValue().trim();
            String biomeText = biomeField.getValue().trim();
            // A blank name stops the save before anything is parsed or changed.
            if (ruleName.isEmpty()) return false;
            Set<String> biomeIds = parseBiomeList(biomeText);

            String minLightStr = minLightField.getValue().trim();
            String maxLightStr = maxLightField.getValue().trim();
            String dayFromStr = dayFromField.getValue().trim();
            String dayToStr = dayToField.getValue().trim();
            String heightMinStr = heightMinField.getValue().trim();
            String heightMaxStr = heightMaxField.getValue().trim();
            String block = blockField.getValue().trim();

            // A side left blank takes the open end: a minimum of 3 with the maximum blank gives
            // light=3-15, and both blank give light=any.
            String lightPart = (minLightStr.isEmpty() && maxLightStr.isEmpty()) ? "any" :
                    (minLightStr.isEmpty() ? "0" : minLightStr) + "-" + (maxLightStr.isEmpty() ? "15" : maxLightStr);
            // Daytime works the same way, with 0 and 23999 as the open ends.
            String dayPart = (dayFromStr.isEmpty() && dayToStr.isEmpty()) ? "any" :
                    (dayFromStr.isEmpty() ? "0" : dayFromStr) + "-" + (dayToStr.isEmpty() ? "23999" : dayToStr);
            // Height uses -> as its separator, which leaves room for negative numbers; blank ends
            // become the int extremes, so a maximum of 100 alone gives height=-2147483648->100.
            String heightPart = (heightMinStr.isEmpty() && heightMaxStr.isEmpty()) ? "any" :
                    (heightMinStr.isEmpty() ? String.valueOf(Integer.MIN_VALUE) : heightMinStr) + "->" +
                            (heightMaxStr.isEmpty() ? String.valueOf(Integer.MAX_VALUE) : heightMaxStr);

            // Example: light 3 to blank, no daytime or height, weather and sky any, blocks
            // "minecraft:stone,minecraft:dirt", strict off give
            // light=3-15,daytime=any,height=any,weather=any,skyAccess=any,block=minecraft:stone;minecraft:dirt,strict=false.
            // Commas separate the keys, which is why the block list switches to semicolons.
            String ruleText = "light=" + lightPart +
                    ",daytime=" + dayPart +
                    ",height=" + heightPart +
                    ",weather=" + savedWeather +
                    ",skyAccess=" + savedSkyAccess +
                    ",block=" + (block.isEmpty() ? "any" : block.replace(",", ";")) +
                    ",strict=" + savedStrict;

            // The text is validated before parsing; a rejected rule returns false and nothing in
            // the preview maps changes.
            if (!Storage.SpawnRuleValidator.isValidSpawnRule(ruleText)) return false;

            Storage.SpawnRule original = originalRuleId == null ? null : spawnControlScreen.getPreviewSpawnRules().get(originalRuleId);
            // An edit keeps the original rule's priority and a new rule gets 0; biomes are passed
            // as a set rather than inside the text.
            Storage.SpawnRule rule = Storage.parseSpawnRule(ruleText, original == null ? 0 : original.priority, biomeIds);
            if (rule == null) return false;
            // An edit keeps what this screen does not show: the rule's availability and its block and
            // sky light bounds. A new rule from a mob's list starts limited to that mob.
            rule.availability = original != null ? original.availability : presetMobId == null ? null : MobSelector.ofType(presetMobId);
            if (original != null) {
                rule.minBlockLight = original.minBlockLight;
                rule.maxBlockLight = original.maxBlockLight;
                rule.minSkyLight = original.minSkyLight;
                rule.maxSkyLight = original.maxSkyLight;
            }

            // On a rename the old entry is removed and each assignment set that held the old id
            // gets the new one instead, so everything assigned to the rule stays linked to it.
            String finalId = ruleName;
            if (originalRuleId != null && !originalRuleId.equals(finalId)) {
                spawnControlScreen.getPreviewSpawnRules().remove(originalRuleId);
                for (Set<String> set : spawnControlScreen.getPreviewSpawnRuleAssignments().values()) {
                    if (set.remove(originalRuleId)) set.add(finalId);
                }
            }
            spawnControlScreen.getPreviewSpawnRules().put(finalId, rule);
            // The parent is shown first and only then told about the rename or edit.
            Minecraft.getInstance().setScreenAndShow(parent);
            if (parent != null) {
                if (originalRuleId != null && !originalRuleId.equals(finalId)) {
                    parent.afterRename(originalRuleId, finalId);
                } else parent.afterEdit(finalId);
                // A new rule started from a mob's list is marked as created and checked there.
                if (originalRuleId == null && presetMobId != null) {
                    parent.markCreated(finalId);
                    parent.selectRule(finalId);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void deleteRule() {
        // A rule that has never been saved has nothing to delete, so the button does nothing.
        if (originalRuleId == null) return;
        // Removal goes through spawnControlScreen rather than straight to the preview map as
        // saveRule does.
        spawnControlScreen.removeSpawnRule(originalRuleId);
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    /**
     * Splits on commas only, trims each part and drops empty ones; the LinkedHashSet keeps
     * first-seen order and removes duplicates, so " a, ,a,b" gives [a, b] and an empty string
     * gives an empty set.
     */
    private Set<String> parseBiomeList(String text) {
        Set<String> out = new LinkedHashSet<>();
        for (String part : text.split(",")) {
            String s = part.trim();
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // The title is centred 8 pixels from the top in opaque white.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        // Hint for biome
        if (biomeField.getValue().isEmpty()) {
            // An empty biome field shows the any placeholder; otherwise the completion suffix is
            // drawn just past the typed text, 5 pixels after its measured width, in grey.
            graphics.text(this.font, Component.translatable("easy_mob_spawn_control.any"),
                    biomeField.getX() + this.font.width(biomeField.getValue()) + 5,
                    biomeField.getY() + 6, 0xFF808080);
        } else if (!biomeHint.isEmpty()) {
            graphics.text(this.font, Component.literal(biomeHint),
                    biomeField.getX() + this.font.width(biomeField.getValue()) + 5,
                    biomeField.getY() + 6, 0xFF808080);
        }

        // Left labels
        drawLeftLabel(graphics, ruleNameField, Component.translatable("gui.easy_mob_spawn_control.rule_name.label"));
        drawLeftLabel(graphics, biomeField, Component.translatable("gui.easy_mob_spawn_control.biomes.label"));
        drawLeftLabel(graphics, minLightField, Component.translatable("gui.easy_mob_spawn_control.min_light.label"));
        drawLeftLabel(graphics, maxLightField, Component.translatable("gui.easy_mob_spawn_control.max_light.label"));
        drawLeftLabel(graphics, dayFromField, Component.translatable("gui.easy_mob_spawn_control.daytime_from.label"));
        drawLeftLabel(graphics, dayToField, Component.translatable("gui.easy_mob_spawn_control.daytime_to.label"));
        drawLeftLabel(graphics, heightMinField, Component.translatable("easy_mob_spawn_control.height_min"));
        drawLeftLabel(graphics, heightMaxField, Component.translatable("easy_mob_spawn_control.height_max"));
        drawLeftLabel(graphics, blockField, Component.translatable("gui.easy_mob_spawn_control.block_ids.label"));

        // Placeholders show the value a blank box stands for and are drawn only while that box is
        // empty.
        drawHintIfEmpty(graphics, minLightField, Component.literal("0"));
        drawHintIfEmpty(graphics, maxLightField, Component.literal("15"));
        drawHintIfEmpty(graphics, dayFromField, Component.literal("0"));
        drawHintIfEmpty(graphics, dayToField, Component.literal("24000"));
        drawHintIfEmpty(graphics, heightMinField, Component.literal("-64"));
        drawHintIfEmpty(graphics, heightMaxField, Component.literal("319"));
        drawHintIfEmpty(graphics, blockField, Component.translatable("gui.easy_mob_spawn_control.block_ids.hint"));
    }

    /**
     * The placeholder starts 4 pixels into the box and 6 down, in opaque grey.
     */
    private void drawHintIfEmpty(GuiGraphicsExtractor graphics, EditBox field, Component hint) {
        if (field.getValue().isEmpty()) {
            graphics.text(this.font, hint, field.getX() + 4, field.getY() + 6, 0xFF808080);
        }
    }

    private void drawLeftLabel(GuiGraphicsExtractor graphics, EditBox field, Component text) {
        // Right-aligns the label so it ends 8 pixels left of the field: a 40-pixel label beside a
        // field at x 105 starts at 105 - 8 - 40 = 57.
        int labelX = field.getX() - 8 - this.font.width(text);
        int labelY = field.getY() + 6;
        graphics.text(this.font, text, labelX, labelY, 0xFFFFFFFF);
    }
}

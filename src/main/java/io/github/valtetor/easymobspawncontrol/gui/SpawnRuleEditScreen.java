package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.Storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Editor for one spawn rule in the preview map of spawnControlScreen; changes reach that map only
 * when saveRule succeeds.
 */
public class SpawnRuleEditScreen extends Screen {
    private final SpawnControlScreen spawnControlScreen;
    private final SpawnRulesScreen parent;
    /**
     * Besides choosing the title, a non-null id lets a save under a new name move the old entry
     * and lets delete act.
     */
    private final String originalRuleId; // null for new rule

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
    private String biomeHint = "";
    /**
     * Selection handed back by a select screen, held until the next rebuild puts it into the field
     * and clears it.
     */
    private String selectScreenBiomes = null;
    private String selectScreenBlocks = null;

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
     * The three toggles keep their state only in these fields, which the buttons display, so
     * saveCurrentValues has nothing to read back for them.
     */
    private String savedWeather = "any";
    private String savedSkyAccess = "any";
    private String savedStrict = "false";
    private String savedBlockIds = "";

    private static final List<String> WEATHER_VALUES = Storage.SpawnRuleValidator.WEATHER_VALUES;
    private static final List<String> SKY_VALUES = Storage.SpawnRuleValidator.SKY_VALUES;

    public SpawnRuleEditScreen(SpawnControlScreen spawnControlScreen, SpawnRulesScreen parent, String ruleId) {
        super(ruleId != null ? Component.m_237115_("screen.easy_mob_spawn_control.edit_spawn_rule") : Component.m_237115_("screen.easy_mob_spawn_control.new_spawn_rule"));
        this.spawnControlScreen = spawnControlScreen;
        this.parent = parent;
        this.originalRuleId = ruleId;
        loadAllBiomeIds();
        // Starts with an empty hint; typing in the biome field updates it later.
        updateBiomeHint("");
    }

    /**
     * Empty when no level is loaded, so in that case the biome field never shows a completion.
     */
    private void loadAllBiomeIds() {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Registry<Biome> biomeRegistry = Minecraft.m_91087_().f_91073_.m_9598_().m_175515_(Registries.f_256952_);
        // Sorted so the hint offers the alphabetically first biome id with the typed prefix.
        allBiomeIds.addAll(biomeRegistry.m_6566_().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.toList()));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int fieldW = 70;
        int fullW = 150;
        int gap = 30;
        int pairGap = 90;
        int rowW = fullW * 2 + pairGap;

        // rowW is 150 * 2 + 90 = 390; at a width of 480, x = 240 - 195 + 100 = 145 and the
        // right-hand field of each pair starts at 145 + 70 + 90 = 305.
        int x = (this.f_96543_ / 2) - (rowW / 2) + 100;
        int y = 35;

        // Rule name field
        ruleNameField = new EditBox(this.f_96547_, (this.f_96543_ / 2) - (fullW / 2), y, fullW, 20, Component.m_237119_());
        ruleNameField.m_94153_(text -> text.isEmpty() || text.matches("[a-z0-9_:,.#*/-]+"));
        ruleNameField.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.easy_mob_spawn_control.tooltip.name_id_field")));
        ruleNameField.m_94199_(128);
        this.m_142416_(ruleNameField);

        // Biome field
        biomeField = new EditBox(this.f_96547_, (this.f_96543_ / 2) - (fullW / 2), y + gap, fullW, 20, Component.m_237119_());
        // The hint is refreshed only for text the filter accepts, so it always matches what is
        // actually in the field.
        biomeField.m_94153_(text -> {
            boolean allowed = text.isEmpty() || text.matches("[a-z0-9_:,.#*/-]+");
            if (allowed) {
                updateBiomeHint(text.toLowerCase(Locale.ROOT));
            }
            return allowed;
        });
        // No length limit, so long comma-separated biome lists fit.
        biomeField.m_94199_(Integer.MAX_VALUE);
        biomeField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.biome_field")));
        this.m_142416_(biomeField);

        // Biome select button
        this.m_142416_(new ImageButton(
                ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                biomeField.m_252754_() + biomeField.m_5711_() + 3,
                biomeField.m_252907_(),
                button -> {
                    Minecraft.m_91087_().m_91152_(new BiomeSelectScreen(
                            this,
                            Integer.MAX_VALUE,
                            parseBiomeList(biomeField.m_94155_()),
                            selectedBiomes -> {
                                // The ids are joined with commas, the same separator
                                // parseBiomeList splits on.
                                selectScreenBiomes = String.join(",", selectedBiomes);
                                savedBiomeText = selectScreenBiomes;
                                return this;
                            }
                    ));
                }
        ));

        // Row 1: Min/Max light (0-15)
        int row1Y = y + gap * 2;
        minLightField = new EditBox(this.f_96547_, x, row1Y, fieldW, 20, Component.m_237119_());
        minLightField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        minLightField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.light_level_tip")));
        // Two digits only, so the 0-15 range is not checked by the field itself.
        minLightField.m_94199_(2);
        this.m_142416_(minLightField);

        maxLightField = new EditBox(this.f_96547_, x + fieldW + pairGap, row1Y, fieldW, 20, Component.m_237119_());
        maxLightField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        maxLightField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.light_level_tip")));
        maxLightField.m_94199_(2);
        this.m_142416_(maxLightField);

        // Weather button
        weatherButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.weather_toggle"), b -> cycleWeather())
                .m_252987_((this.f_96543_ / 2) - (fullW / 2), y + (gap * 6) + 5, fullW, 20).m_253136_();
        this.m_142416_(weatherButton);

        // Row 2: Daytime from/to (0-23999)
        int row2Y = y + gap * 3;
        dayFromField = new EditBox(this.f_96547_, x, row2Y, fieldW, 20, Component.m_237119_());
        dayFromField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        dayFromField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.daytime_tip")));
        dayFromField.m_94199_(12);
        this.m_142416_(dayFromField);

        dayToField = new EditBox(this.f_96547_, x + fieldW + pairGap, row2Y, fieldW, 20, Component.m_237119_());
        dayToField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        dayToField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.daytime_tip")));
        dayToField.m_94199_(12);
        this.m_142416_(dayToField);

        // Sky access button
        skyAccessButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.sky_toggle"), b -> cycleSkyAccess())
                .m_252987_((this.f_96543_ / 2) - (fullW / 2), y + (gap * 6) + 30, fullW, 20).m_253136_();
        this.m_142416_(skyAccessButton);

        // Strict button
        strictButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.strict_toggle"), b -> toggleStrict())
                .m_252987_((this.f_96543_ / 2) - (fullW / 2), y + (gap * 6) + 55, fullW, 20).m_253136_();
        this.m_142416_(strictButton);

        // Row 3: Height from/to
        int row3Y = y + gap * 4;
        heightMinField = new EditBox(this.f_96547_, x, row3Y, fieldW, 20, Component.m_237119_());
        // A lone "-" is accepted so a negative height can be typed one character at a time.
        heightMinField.m_94153_(text -> text.isEmpty() || text.matches("-?\\d*"));
        heightMinField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.height_min")));
        heightMinField.m_94199_(12);
        this.m_142416_(heightMinField);

        heightMaxField = new EditBox(this.f_96547_, x + fieldW + pairGap, row3Y, fieldW, 20, Component.m_237119_());
        heightMaxField.m_94153_(text -> text.isEmpty() || text.matches("-?\\d*"));
        heightMaxField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.height_max")));
        heightMaxField.m_94199_(12);
        this.m_142416_(heightMaxField);

        // Block IDs field
        blockField = new EditBox(this.f_96547_, (this.f_96543_ / 2) - (fullW / 2), y + gap * 5, fullW, 20, Component.m_237119_());
        // Semicolons are accepted as well as commas, since saveRule writes the block list with
        // semicolons.
        blockField.m_94153_(text -> text.isEmpty() || text.matches("[a-z0-9_:,.#*/;\\-]+")); // Note: semicolon and dash
        blockField.m_94199_(Integer.MAX_VALUE);
        blockField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.block_field")));
        this.m_142416_(blockField);

        // Block select button
        this.m_142416_(new ImageButton(
                ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                blockField.m_252754_() + blockField.m_5711_() + 3,
                blockField.m_252907_(),
                button -> {
                    Minecraft.m_91087_().m_91152_(new ItemSelectScreen(
                            this,
                            Integer.MAX_VALUE,
                            parseBiomeList(blockField.m_94155_()),
                            selectedBlocks -> {
                                selectScreenBlocks = String.join(",", selectedBlocks);
                                savedBlockIds = selectScreenBlocks;
                                return this;
                            }
                    ));
                }
        ));

        // Save and Delete buttons
        saveButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.save"), b -> saveRule())
                .m_252987_((this.f_96543_ / 2) - (fullW / 2), y + (gap * 6) + 5, fullW, 20).m_253136_();
        this.m_142416_(saveButton);

        deleteButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.delete"), b -> deleteRule())
                .m_252987_((this.f_96543_ / 2) - (fullW / 2), y + (gap * 6) + 30, fullW, 20).m_253136_();
        this.m_142416_(deleteButton);

        // Position save and delete to the bottom right
        saveButton.m_264152_(this.f_96543_ - saveButton.m_5711_() - 5, this.f_96544_ - 50);
        deleteButton.m_264152_(this.f_96543_ - deleteButton.m_5711_() - 5, this.f_96544_ - 25);

        backButton = Button.m_253074_(Component.m_237115_("gui.back"), b -> Minecraft.m_91087_().m_91152_(parent))
                .m_252987_(10, this.f_96544_ - 25, 90, 20).m_253136_();
        this.m_142416_(backButton);

        // Load values
        if (originalRuleId != null && spawnControlScreen.previewSpawnRules.containsKey(originalRuleId)) {
            fillFromRule(originalRuleId, spawnControlScreen.previewSpawnRules.get(originalRuleId));
        } else {
            clearFields();
        }
        updateToggleTexts();
    }

    @Override
    protected void m_232761_() {
        // The superclass call lays out the widgets again and init refills them from the rule or
        // clears them, so the typed values are copied out first and put back afterwards.
        saveCurrentValues();
        super.m_232761_();
        restoreFields();

        // Applied after restoreFields: saveCurrentValues has just overwritten savedBiomeText with
        // the field's old text, so the selection would otherwise be lost.
        if (selectScreenBiomes != null) {
            biomeField.m_94144_(selectScreenBiomes);
            savedBiomeText = selectScreenBiomes;
            selectScreenBiomes = null;
        }

        if (selectScreenBlocks != null) {
            blockField.m_94144_(selectScreenBlocks);
            savedBlockIds = selectScreenBlocks;
            selectScreenBlocks = null;
        }
    }

    private void saveCurrentValues() {
        if (ruleNameField != null) savedRuleName = ruleNameField.m_94155_();
        if (biomeField != null) savedBiomeText = biomeField.m_94155_();
        if (minLightField != null) savedMinLight = minLightField.m_94155_();
        if (maxLightField != null) savedMaxLight = maxLightField.m_94155_();
        if (dayFromField != null) savedDayFrom = dayFromField.m_94155_();
        if (dayToField != null) savedDayTo = dayToField.m_94155_();
        if (heightMinField != null) savedHeightMin = heightMinField.m_94155_();
        if (heightMaxField != null) savedHeightMax = heightMaxField.m_94155_();
        if (blockField != null) savedBlockIds = blockField.m_94155_();
    }

    private void restoreFields() {
        ruleNameField.m_94144_(savedRuleName);
        biomeField.m_94144_(savedBiomeText);
        minLightField.m_94144_(savedMinLight);
        maxLightField.m_94144_(savedMaxLight);
        dayFromField.m_94144_(savedDayFrom);
        dayToField.m_94144_(savedDayTo);
        heightMinField.m_94144_(savedHeightMin);
        heightMaxField.m_94144_(savedHeightMax);
        blockField.m_94144_(savedBlockIds);
        updateToggleTexts();
    }

    private void toggleStrict() {
        // Any value other than "true" counts as false, so an unexpected value flips to "true".
        savedStrict = String.valueOf(!Boolean.parseBoolean(savedStrict));
        updateToggleTexts();
    }

    private void fillFromRule(String ruleId, Storage.SpawnRule rule) {
        ruleNameField.m_94144_(ruleId);
        String biomeStr = rule.getBiomeIdsAsString(",");
        if (biomeStr != null) {
            biomeField.m_94144_(biomeStr);
        } else {
            biomeField.m_94144_("");
        }
        minLightField.m_94144_(rule.minLight != null ? String.valueOf(rule.minLight) : "");
        maxLightField.m_94144_(rule.maxLight != null ? String.valueOf(rule.maxLight) : "");
        dayFromField.m_94144_(rule.dayFrom != null ? String.valueOf(rule.dayFrom) : "");
        dayToField.m_94144_(rule.dayTo != null ? String.valueOf(rule.dayTo) : "");
        // The extreme int values are what saveRule writes for an empty height bound, so they come
        // back as empty fields.
        heightMinField.m_94144_(rule.heightFrom != null && rule.heightFrom != Integer.MIN_VALUE ? String.valueOf(rule.heightFrom) : "");
        heightMaxField.m_94144_(rule.heightTo != null && rule.heightTo != Integer.MAX_VALUE ? String.valueOf(rule.heightTo) : "");
        blockField.m_94144_(rule.blockIds != null ? rule.getBlockIdsAsString(",") : "");
        savedWeather = rule.weather != null ? rule.weather : "any";
        savedSkyAccess = rule.skyAccess != null ? rule.skyAccess : "any";
        savedStrict = String.valueOf(rule.strict);
        updateToggleTexts();
    }

    private void clearFields() {
        ruleNameField.m_94144_("");
        biomeField.m_94144_("");
        minLightField.m_94144_("");
        maxLightField.m_94144_("");
        dayFromField.m_94144_("");
        dayToField.m_94144_("");
        heightMinField.m_94144_("");
        heightMaxField.m_94144_("");
        blockField.m_94144_("");
        savedWeather = "any";
        savedSkyAccess = "any";
        savedStrict = "false";
        updateToggleTexts();
    }

    /**
     * Stores only the missing suffix: typing "minecraft:pl" gives "ains" when "minecraft:plains"
     * is the first sorted match.
     */
    private void updateBiomeHint(String text) {
        if (text.isEmpty()) {
            biomeHint = "";
            return;
        }
        List<String> matches = allBiomeIds.stream()
                .filter(id -> id.toLowerCase(Locale.ROOT).startsWith(text))
                .limit(1)
                .toList();
        biomeHint = matches.isEmpty() ? "" : matches.get(0).substring(text.length());
    }

    private void cycleWeather() {
        // An unknown current value gives an index of -1, so the cycle restarts at the first entry;
        // the list must not be empty.
        int idx = WEATHER_VALUES.indexOf(savedWeather);
        savedWeather = WEATHER_VALUES.get((idx + 1) % WEATHER_VALUES.size());
        updateToggleTexts();
    }

    private void cycleSkyAccess() {
        int idx = SKY_VALUES.indexOf(savedSkyAccess);
        savedSkyAccess = SKY_VALUES.get((idx + 1) % SKY_VALUES.size());
        updateToggleTexts();
    }

    private void updateToggleTexts() {
        if (weatherButton != null)
            weatherButton.m_93666_(Component.m_237110_("gui.easy_mob_spawn_control.weather_toggle",
                    Component.m_237115_("easy_mob_spawn_control." + savedWeather).getString()));
        if (skyAccessButton != null)
            skyAccessButton.m_93666_(Component.m_237110_("gui.easy_mob_spawn_control.sky_toggle",
                    Component.m_237115_("easy_mob_spawn_control." + savedSkyAccess).getString()));
        if (strictButton != null)
            strictButton.m_93666_(Component.m_237110_("gui.easy_mob_spawn_control.strict_toggle",
                    Component.m_237115_("easy_mob_spawn_control." + (Boolean.parseBoolean(savedStrict) ? "on" : "off")).getString()));
    }

    /**
     * Every false return leaves this screen open with the typed values; only a full success
     * switches back to the parent.
     */
    private boolean saveRule() {
        try {
            String ruleName = ruleNameField.m_94155_().trim();
            String biomeText = biomeField.m_94155_().trim();
            if (ruleName.isEmpty()) return false;
            Set<String> biomeIds = parseBiomeList(biomeText);

            String minLightStr = minLightField.m_94155_().trim();
            String maxLightStr = maxLightField.m_94155_().trim();
            String dayFromStr = dayFromField.m_94155_().trim();
            String dayToStr = dayToField.m_94155_().trim();
            String heightMinStr = heightMinField.m_94155_().trim();
            String heightMaxStr = heightMaxField.m_94155_().trim();
            String block = blockField.m_94155_().trim();

            // A missing bound gets the default for its side: min "7" with max empty gives
            // "light=7-15", and both empty gives "any".
            String lightPart = (minLightStr.isEmpty() && maxLightStr.isEmpty()) ? "any" :
                    (minLightStr.isEmpty() ? "0" : minLightStr) + "-" + (maxLightStr.isEmpty() ? "15" : maxLightStr);
            String dayPart = (dayFromStr.isEmpty() && dayToStr.isEmpty()) ? "any" :
                    (dayFromStr.isEmpty() ? "0" : dayFromStr) + "-" + (dayToStr.isEmpty() ? "23999" : dayToStr);
            // Height uses "->" because either bound may be negative: "-64->319".
            String heightPart = (heightMinStr.isEmpty() && heightMaxStr.isEmpty()) ? "any" :
                    (heightMinStr.isEmpty() ? String.valueOf(Integer.MIN_VALUE) : heightMinStr) + "->" +
                            (heightMaxStr.isEmpty() ? String.valueOf(Integer.MAX_VALUE) : heightMaxStr);

            // Commas separate the rule's keys, so the block list switches to semicolons: "a,b"
            // becomes "block=a;b".
            String ruleText = "light=" + lightPart +
                    ",daytime=" + dayPart +
                    ",height=" + heightPart +
                    ",weather=" + savedWeather +
                    ",skyAccess=" + savedSkyAccess +
                    ",block=" + (block.isEmpty() ? "any" : block.replace(",", ";")) +
                    ",strict=" + savedStrict;

            if (!Storage.SpawnRuleValidator.isValidSpawnRule(ruleText)) return false;

            // The biome ids go in as a separate set instead of in the rule text.
            Storage.SpawnRule rule = Storage.parseSpawnRule(ruleText, 0, biomeIds);
            if (rule == null) return false;

            String finalId = ruleName;
            // On rename the old key is dropped and every assignment set pointing at it is moved to
            // the new name, so existing assignments follow the rule.
            if (originalRuleId != null && !originalRuleId.equals(finalId)) {
                spawnControlScreen.previewSpawnRules.remove(originalRuleId);
                for (Set<String> set : spawnControlScreen.previewSpawnRuleAssignments.values()) {
                    if (set.remove(originalRuleId)) set.add(finalId);
                }
            }
            // Saving under an existing id other than the original replaces that rule.
            spawnControlScreen.previewSpawnRules.put(finalId, rule);
            Minecraft.m_91087_().m_91152_(parent);
            // The parent is shown first and then told which id was saved.
            if (parent != null) {
                parent.afterEdit(finalId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void deleteRule() {
        // A rule that was never saved has nothing to remove.
        if (originalRuleId == null) return;
        spawnControlScreen.removeSpawnRule(originalRuleId);
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Splits on commas, trims, drops blank parts, keeps first-seen order and collapses duplicates:
     * "a, ,b,a" gives [a, b].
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
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);

        // Hint for biome
        if (biomeField.m_94155_().isEmpty()) {
            // With an empty field the grey "any" placeholder stands in; otherwise the completion
            // suffix is drawn just after the typed text.
            graphics.m_280430_(this.f_96547_, Component.m_237115_("easy_mob_spawn_control.any"),
                    biomeField.m_252754_() + this.f_96547_.m_92895_(biomeField.m_94155_()) + 5,
                    biomeField.m_252907_() + 6, 0x808080);
        } else if (!biomeHint.isEmpty()) {
            graphics.m_280430_(this.f_96547_, Component.m_237113_(biomeHint),
                    biomeField.m_252754_() + this.f_96547_.m_92895_(biomeField.m_94155_()) + 5,
                    biomeField.m_252907_() + 6, 0x808080);
        }

        // Left labels
        drawLeftLabel(graphics, ruleNameField, Component.m_237115_("gui.easy_mob_spawn_control.rule_name.label"));
        drawLeftLabel(graphics, biomeField, Component.m_237115_("gui.easy_mob_spawn_control.biomes.label"));
        drawLeftLabel(graphics, minLightField, Component.m_237115_("gui.easy_mob_spawn_control.min_light.label"));
        drawLeftLabel(graphics, maxLightField, Component.m_237115_("gui.easy_mob_spawn_control.max_light.label"));
        drawLeftLabel(graphics, dayFromField, Component.m_237115_("gui.easy_mob_spawn_control.daytime_from.label"));
        drawLeftLabel(graphics, dayToField, Component.m_237115_("gui.easy_mob_spawn_control.daytime_to.label"));
        drawLeftLabel(graphics, heightMinField, Component.m_237115_("easy_mob_spawn_control.height_min"));
        drawLeftLabel(graphics, heightMaxField, Component.m_237115_("easy_mob_spawn_control.height_max"));
        drawLeftLabel(graphics, blockField, Component.m_237115_("gui.easy_mob_spawn_control.block_ids.label"));

        drawHintIfEmpty(graphics, minLightField, Component.m_237113_("0"));
        drawHintIfEmpty(graphics, maxLightField, Component.m_237113_("15"));
        drawHintIfEmpty(graphics, dayFromField, Component.m_237113_("0"));
        drawHintIfEmpty(graphics, dayToField, Component.m_237113_("24000"));
        drawHintIfEmpty(graphics, heightMinField, Component.m_237113_("-64"));
        drawHintIfEmpty(graphics, heightMaxField, Component.m_237113_("319"));
        drawHintIfEmpty(graphics, blockField, Component.m_237115_("gui.easy_mob_spawn_control.block_ids.hint"));

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawHintIfEmpty(GuiGraphics graphics, EditBox field, Component hint) {
        if (field.m_94155_().isEmpty()) {
            graphics.m_280430_(this.f_96547_, hint, field.m_252754_() + 4, field.m_252907_() + 6, 0x808080);
        }
    }

    private void drawLeftLabel(GuiGraphics graphics, EditBox field, Component text) {
        // Right-aligned so the label ends 8 px left of its field.
        int labelX = field.m_252754_() - 8 - this.f_96547_.m_92852_(text);
        int labelY = field.m_252907_() + 6;
        graphics.m_280430_(this.f_96547_, text, labelX, labelY, 0xFFFFFF);
    }
}

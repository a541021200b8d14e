package io.github.valtetor.easymobspawncontrol.gui;

import com.mojang.blaze3d.vertex.Tesselator;

import io.github.valtetor.easymobspawncontrol.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.gui.widget.ScrollPanel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class MobSpawnRulesEditScreen extends Screen {
    private final Map<String, CommonConfig.CustomSpawnRule> previewRules;
    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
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
    private String selectedRuleId = null;
    private final List<String> allBiomeIds = new ArrayList<>();
    private String biomeHint = "";
    private String playerBiomeId = "";

    private boolean comeFromBiomeSpawnScreen;
    private Runnable afterInit;

    /**
     * Edits go to a private copy of this mob's rules. They reach the parent screen only when a
     * fresh copy is written back with put(mobId, new HashMap<>(previewRules)), so the two maps
     * never share one instance.
     */
    public MobSpawnRulesEditScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        super(Component.m_237115_("screen.easy_mob_spawn_control.edit_spawn_rules"));
        this.comeFromBiomeSpawnScreen = false;

        this.spawnControlScreen = spawnControlScreen;
        this.mobId = mobId;
        this.previewRules = new HashMap<>(spawnControlScreen.previewSpawnRules.getOrDefault(mobId, new HashMap<>()));
        loadAllBiomeIds();
        String name;
        try {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(mobId));
            name = entityType != null ? entityType.m_20676_().getString() : mobId;
        } catch (Exception e) {
            name = mobId;
        }
        this.mobName = name;
        // The player's biome and feet block are read only when both a world and a player exist.
        // Otherwise the biome hint starts empty.
        if (Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91074_ != null) {
            var biomeHolder = Minecraft.m_91087_().f_91074_.m_9236_().m_204166_(Minecraft.m_91087_().f_91074_.m_20183_());
            playerBiomeId = biomeHolder.m_203543_().map(key -> key.m_135782_().toString()).orElse("");

            try {
                ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(Minecraft.m_91087_().f_91074_.m_146900_().m_60734_());
                if (blockId != null) {
                    playerFeetBlockId = blockId.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        biomeHint = playerBiomeId;
    }

    /**
     * The fields do not exist until m_7856_ builds them, so the preselection is deferred and runs
     * once at the end of m_7856_. An existing rule for the biome is selected; otherwise only its
     * id is typed in.
     */
    public void fromBiomeSpawnScreen(String biomeId) {
        comeFromBiomeSpawnScreen = true;
        afterInit = () -> {
            if (previewRules.containsKey(biomeId)) {
                selectRule(biomeId);
            } else {
                biomeField.m_94144_(biomeId);
            }
        };
    }

    private void loadAllBiomeIds() {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        var biomeRegistry = Minecraft.m_91087_().f_91073_.m_9598_().m_175515_(Registries.f_256952_);
        allBiomeIds.addAll(biomeRegistry.m_6566_().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.toList()));
    }

    /**
     * The field contents are captured before the widgets are rebuilt, because m_7856_ creates new,
     * empty EditBoxes. tryApplySavedState puts the text back afterwards.
     */
    @Override
    protected void m_169413_() {
        saveState();
        super.m_169413_();
    }

    private SavedState savedState;

    private record SavedState(String biome, String minLight, String maxLight, String dayFrom, String dayTo,
                              String block, boolean defaultRule) {
    }

    private void saveState() {
        savedState = new SavedState(
                biomeField.m_94155_(),
                minLightField.m_94155_(),
                maxLightField.m_94155_(),
                dayFromField.m_94155_(),
                dayToField.m_94155_(),
                blockField.m_94155_(),
                defaultRuleCheckbox.m_93840_()
        );
    }

    private void tryApplySavedState() {
        if (savedState == null) return;
        biomeField.m_94144_(savedState.biome);
        minLightField.m_94144_(savedState.minLight);
        maxLightField.m_94144_(savedState.maxLight);
        dayFromField.m_94144_(savedState.dayFrom);
        dayToField.m_94144_(savedState.dayTo);
        blockField.m_94144_(savedState.block);
        // The checkbox is only flipped when its state differs from the saved one, because m_5691_
        // flips rather than sets.
        if (savedState.defaultRule && !defaultRuleCheckbox.m_93840_()) {
            defaultRuleCheckbox.m_5691_();
        } else if (!savedState.defaultRule && defaultRuleCheckbox.m_93840_()) {
            defaultRuleCheckbox.m_5691_();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int panelX = 15;
        int panelY = 35;
        int panelW = f_96543_ / 2 - 25;
        int panelH = f_96544_ - 75;

        rulesPanel = new SpawnRulesScrollPanel(Minecraft.m_91087_(), panelW, panelH, panelY, panelX);
        m_142416_(rulesPanel);

        int rightX = f_96543_ - 170;
        int fieldY = panelY + 15;
        int fieldW = 150;
        int rowGap = 35;

        defaultRuleCheckbox = new Checkbox(rightX, (fieldY - 37), 100, 20,
                Component.m_237115_("gui.easy_mob_spawn_control.default_spawn_rule_checkbox"), false) {
            // A checked box locks the biome field to "default"; unchecking clears it. The biome
            // field's filter flips the box back only when the two disagree, so this pair of
            // callbacks cannot bounce forever.
            @Override
            public void m_5691_() {
                super.m_5691_();
                biomeField.f_93623_ = !m_93840_();
                if (m_93840_()) {
                    biomeField.m_94144_("default");
                    biomeHint = "";
                } else {
                    biomeField.m_94144_("");
                    updateBiomeHint(biomeField.m_94155_().toLowerCase());
                }
            }
        };
        defaultRuleCheckbox.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.default_spawn_rule_checkbox")));
        m_142416_(defaultRuleCheckbox);

        // The selection screen hands back its choice through the callback and returns this screen.
        // Since m_7856_ runs again when this screen is shown, the chosen biome is parked in
        // selectScreenBiome and applied at the end of m_7856_.
        selectBiomeButton = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                rightX - 23,
                fieldY,
                button -> Minecraft.m_91087_().m_91152_(new BiomeSelectScreen(
                        this,
                        1,
                        List.of(),
                        biomes -> {
                            selectScreenBiome = biomes.stream().findFirst().orElse(null);
                            return MobSpawnRulesEditScreen.this;
                        }
                )));
        m_142416_(selectBiomeButton);

        biomeField = new EditBox(f_96547_, rightX, fieldY, fieldW, 20, Component.m_237119_());
        // This filter runs on every proposed text, including text set from code. Its side effects
        // (hint, checkbox sync, deselection) happen only for accepted text. Any text other than
        // the selected rule's id drops the selection, which disables Delete.
        biomeField.m_94153_(s -> {
            boolean allow = s.isEmpty() || s.matches("[a-z0-9_:./-]+");
            if (allow) {
                updateBiomeHint(s.toLowerCase());
                if (s.equals("default")) {
                    if (!defaultRuleCheckbox.m_93840_()) {
                        defaultRuleCheckbox.m_5691_();
                    }
                } else if (defaultRuleCheckbox.m_93840_()) {
                    defaultRuleCheckbox.m_5691_();
                }
                if (!s.equals(selectedRuleId)) {
                    selectRule(null);
                }
            }
            return allow;
        });
        m_142416_(biomeField);

        minLightField = new EditBox(f_96547_, rightX, fieldY + rowGap, fieldW, 20, Component.m_237119_());
        minLightField.m_94153_(s -> s.isEmpty() || s.matches("\\d+"));
        minLightField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.light_level_tip")));
        m_142416_(minLightField);

        maxLightField = new EditBox(f_96547_, rightX, fieldY + rowGap * 2, fieldW, 20, Component.m_237119_());
        maxLightField.m_94153_(s -> s.isEmpty() || s.matches("\\d+"));
        maxLightField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.light_level_tip")));
        m_142416_(maxLightField);

        dayFromField = new EditBox(f_96547_, rightX, fieldY + rowGap * 3, fieldW, 20, Component.m_237119_());
        dayFromField.m_94153_(s -> s.isEmpty() || s.matches("\\d+"));
        dayFromField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.daytime_tip")));
        m_142416_(dayFromField);

        dayToField = new EditBox(f_96547_, rightX, fieldY + rowGap * 4, fieldW, 20, Component.m_237119_());
        dayToField.m_94153_(s -> s.isEmpty() || s.matches("\\d+"));
        dayToField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.daytime_tip")));
        m_142416_(dayToField);

        blockField = new EditBox(f_96547_, rightX, fieldY + rowGap * 5, fieldW, 20, Component.m_237119_());
        blockField.m_94153_(s -> s.isEmpty() || s.matches("[a-z0-9_:,./-]+"));
        blockField.m_94199_(512);
        m_142416_(blockField);

        saveButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.save"), b -> saveRule())
                .m_252987_(rightX, fieldY + rowGap * 6 + 5, fieldW, 20)
                .m_253136_();
        m_142416_(saveButton);

        deleteButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.delete"), b -> deleteSelectedRule())
                .m_252987_(rightX, fieldY + rowGap * 6 + 30, fieldW, 20)
                .m_253136_();
        deleteButton.f_93623_ = false;
        m_142416_(deleteButton);

        // Coming from the biome spawn screen, a new MobBiomeSpawnEditScreen is opened rather than
        // a stored one.
        backButton = Button.m_253074_(Component.m_237115_("gui.back"), b -> {
            if (comeFromBiomeSpawnScreen) {
                Minecraft.m_91087_().m_91152_(new MobBiomeSpawnEditScreen(spawnControlScreen, mobId));
            } else {
                Minecraft.m_91087_().m_91152_(spawnControlScreen);
            }
        }).m_252987_(10, f_96544_ - 30, 110, 20).m_253136_();
        m_142416_(backButton);

        newButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.new"), b -> newRule())
                .m_252987_(10 + 120, f_96544_ - 30, 90, 20).m_253136_();
        m_142416_(newButton);

        // This stores an empty map for the mob instead of removing the key.
        removeAllButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.remove_all"), b -> {
            previewRules.clear();
            spawnControlScreen.previewSpawnRules.put(mobId, new HashMap<>(previewRules));
            rulesPanel.refresh();
            clearFields();
        }).m_252987_(110 + 120, f_96544_ - 30, 100, 20).m_253136_();
        m_142416_(removeAllButton);

        // Order matters: each later step overrides the biome text set by the earlier one. Restored
        // state comes first, then the deferred preselection, then a biome picked in the selection
        // screen.
        rulesPanel.refresh();
        tryApplySavedState();

        if (afterInit != null) {
            afterInit.run();
            afterInit = null;
        }

        if (selectScreenBiome != null) {
            biomeField.m_94144_(selectScreenBiome);
            selectScreenBiome = null;
        }
    }

    private String playerFeetBlockId;

    private String selectScreenBiome = null;

    /**
     * The hint is the untyped rest of the first biome id, in sorted order, that starts with the
     * input. For example, "minecraft:pl" gives "ains" if "minecraft:plains" is the first match. No
     * match gives an empty hint. Empty input shows the player's whole biome id.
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
        biomeHint = matches.isEmpty() ? "" : matches.get(0).substring(input.length());
    }

    private void clearFields() {
        biomeField.m_94144_("");
        minLightField.m_94144_("");
        maxLightField.m_94144_("");
        dayFromField.m_94144_("");
        dayToField.m_94144_("");
        blockField.m_94144_("");
        selectedRuleId = null;
        biomeHint = playerBiomeId;
        saveButton.f_93623_ = true;
        deleteButton.f_93623_ = false;
        if (defaultRuleCheckbox.m_93840_()) {
            defaultRuleCheckbox.m_5691_();
        }
    }

    private void newRule() {
        clearFields();
    }

    private void saveRule() {
        try {
            String biomeId = biomeField.m_94155_().trim();
            String minLightStr = minLightField.m_94155_().trim();
            String maxLightStr = maxLightField.m_94155_().trim();
            String dayFromStr = dayFromField.m_94155_().trim();
            String dayToStr = dayToField.m_94155_().trim();
            String block = blockField.m_94155_().trim();

            // Nothing is saved when every field is empty or when the biome is empty, because rules
            // are keyed by biome id.
            if (biomeId.isEmpty() && minLightStr.isEmpty() && maxLightStr.isEmpty() && dayFromStr.isEmpty()
                    && dayToStr.isEmpty() && block.isEmpty())
                return;
            if (biomeId.isEmpty()) return;

            // A missing bound falls back to the full range: light 0-15, daytime 0-23999. Both
            // bounds empty gives "any". For example, min 7 and max empty gives "light=7-15".
            String lightPart = minLightStr.isEmpty() && maxLightStr.isEmpty() ? "any"
                    : (minLightStr.isEmpty() ? "0" : minLightStr) + "-" + (maxLightStr.isEmpty() ? "15" : maxLightStr);
            String dayPart = dayFromStr.isEmpty() && dayToStr.isEmpty() ? "any"
                    : (dayFromStr.isEmpty() ? "0" : dayFromStr) + "-" + (dayToStr.isEmpty() ? "23999" : dayToStr);
            // The rule string separates its keys with commas, so commas in the block list become
            // ';'. For example, "minecraft:stone,minecraft:dirt" is written as
            // "block=minecraft:stone;minecraft:dirt".
            CommonConfig.CustomSpawnRule rules = CommonConfig.parseSpawnRule(
                    "biome=" + biomeId + ",light=" + lightPart + ",daytime=" + dayPart + ",block=" + (block.isEmpty() ? "any" : block.replace(",", ";")));

            // Saving under an existing biome id replaces that rule.
            previewRules.put(biomeId, rules);
            spawnControlScreen.previewSpawnRules.put(mobId, new HashMap<>(previewRules));

            rulesPanel.refresh();
            // Only the biome field is cleared after a save; the other fields keep their values for
            // the next rule.
            biomeField.m_94144_("");
            selectedRuleId = null;
            biomeHint = playerBiomeId;
            saveButton.f_93623_ = true;
            deleteButton.f_93623_ = false;
            if (defaultRuleCheckbox.m_93840_()) {
                defaultRuleCheckbox.m_5691_();
            }
        } catch (Exception e) {
        }
    }

    private void deleteSelectedRule() {
        if (selectedRuleId != null) {
            previewRules.remove(selectedRuleId);
            spawnControlScreen.previewSpawnRules.put(mobId, new HashMap<>(previewRules));
            rulesPanel.refresh();
            clearFields();
        }
    }

    private void selectRule(String ruleBiomeId) {
        // selectedRuleId is set before the lookup, so selectRule(null) or an unknown id leaves it
        // set with Delete disabled. HashMap.get(null) returns null here.
        selectedRuleId = ruleBiomeId;
        CommonConfig.CustomSpawnRule rules = previewRules.get(ruleBiomeId);
        if (rules == null) {
            deleteButton.f_93623_ = false;
            return;
        }
        biomeField.m_94144_(ruleBiomeId != null ? ruleBiomeId.toString() : "");
        minLightField.m_94144_(rules.minLight != null ? String.valueOf(rules.minLight) : "");
        maxLightField.m_94144_(rules.maxLight != null ? String.valueOf(rules.maxLight) : "");
        dayFromField.m_94144_(rules.dayFrom != null ? String.valueOf(rules.dayFrom) : "");
        dayToField.m_94144_(rules.dayTo != null ? String.valueOf(rules.dayTo) : "");
        blockField.m_94144_(rules.blockIds != null ? rules.getBlockIdsAsString(",") : "");
        deleteButton.f_93623_ = true;
        saveButton.f_93623_ = true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab is consumed only when the focused biome field has a hint to complete. Otherwise it
        // falls through to normal focus navigation.
        if (keyCode == GLFW.GLFW_KEY_TAB && biomeField.m_93696_() && !biomeHint.isEmpty()) {
            biomeField.m_94144_(biomeField.m_94155_() + biomeHint);
            biomeHint = "";
            updateBiomeHint(biomeField.m_94155_().toLowerCase());
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);

        g.m_280653_(f_96547_, this.f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        g.m_280653_(f_96547_, Component.m_237113_(mobName + " (" + mobId + ")"), f_96543_ / 2, 25, 0x808080);

        // These layout numbers must match those in m_7856_, or labels and placeholders drift from
        // their fields.
        int panelX = 15;
        int panelY = 35;
        int panelW = f_96543_ / 2 - 25;
        int panelH = f_96544_ - 75;
        int fieldY = panelY + 15;
        int rowGap = 35;

        // Rows of the scrolled panel are clipped to the panel rectangle while it draws.
        g.m_280588_(panelX, panelY, panelX + panelW, panelY + panelH);
        rulesPanel.m_88315_(g, mouseX, mouseY, partialTicks);
        g.m_280618_();

        int rightX = f_96543_ - 170;
        g.m_280430_(f_96547_, Component.m_237113_("Biome:"), rightX, panelY + 5, 0xFFFFFF);
        if (!biomeHint.isEmpty()) {
            // The hint is drawn just past the typed text's width, so it reads as a continuation of
            // the input.
            g.m_280430_(f_96547_, Component.m_237113_(biomeHint),
                    rightX + f_96547_.m_92895_(biomeField.m_94155_()) + 5, panelY + 5 + 16, 0x808080);
        }
        g.m_280430_(f_96547_, Component.m_237113_("Min light:"), rightX, panelY + 5 + rowGap, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Max light:"), rightX, panelY + 5 + rowGap * 2, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Daytime from:"), rightX, panelY + 5 + rowGap * 3, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Daytime to:"), rightX, panelY + 5 + rowGap * 4, 0xFFFFFF);
        g.m_280430_(f_96547_, Component.m_237113_("Block ids, comma-separated:"), rightX, panelY + 5 + rowGap * 5, 0xFFFFFF);

        // The grey placeholders appear only in empty fields and show the value used when the field
        // is left empty.
        if (minLightField.m_94155_().isEmpty()) {
            g.m_280430_(f_96547_, Component.m_237113_("0"), rightX + 4, fieldY + rowGap + 6, 0x808080);
        }

        if (maxLightField.m_94155_().isEmpty()) {
            g.m_280430_(f_96547_, Component.m_237113_("15"), rightX + 4, fieldY + rowGap * 2 + 6, 0x808080);
        }

        if (dayFromField.m_94155_().isEmpty()) {
            g.m_280430_(f_96547_, Component.m_237113_("0"), rightX + 4, fieldY + rowGap * 3 + 6, 0x808080);
        }

        if (dayToField.m_94155_().isEmpty()) {
            g.m_280430_(f_96547_, Component.m_237113_("24000"), rightX + 4, fieldY + rowGap * 4 + 6, 0x808080);
        }

        if (blockField.m_94155_().isEmpty()) {
            g.m_280430_(f_96547_, Component.m_237113_("any"), rightX + 4, fieldY + rowGap * 5 + 6, 0x808080);
        }

        // Widgets are drawn last so they sit above the labels and placeholders.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    private final class SpawnRulesScrollPanel extends ScrollPanel {
        private List<String> ruleBiomeId = new ArrayList<>();

        public SpawnRulesScrollPanel(Minecraft client, int width, int height, int top, int left) {
            super(client, width, height, top, left);
            refreshRules();
        }

        /**
         * Rows follow a case-insensitive sort of the biome ids. The click hit-test walks the same
         * list, so both agree on which row is where.
         */
        public void refreshRules() {
            this.ruleBiomeId = new ArrayList<>(previewRules.keySet());
            this.ruleBiomeId.sort(String.CASE_INSENSITIVE_ORDER);
        }

        public void refresh() {
            refreshRules();
        }

        @Override
        protected void drawBackground(GuiGraphics g, Tesselator tess, float partialTicks) {
        }

        @Override
        protected int getContentHeight() {
            // Rows are 25 px, with 4 px of padding above the first row; for example, 3 rules give
            // 3 * 25 + 8 = 83.
            return ruleBiomeId.size() * 25 + 8;
        }

        @Override
        protected void drawPanel(GuiGraphics g, int entryRight, int relativeY, Tesselator tess, int mouseX, int mouseY) {
            int y = relativeY + 4;
            for (String ruleBiomeId : ruleBiomeId) {
                CommonConfig.CustomSpawnRule rules = previewRules.get(ruleBiomeId);
                g.m_280430_(f_96547_, Component.m_237113_(ruleBiomeId), left + 5, y + 5,
                        selectedRuleId != null && selectedRuleId.equals(ruleBiomeId) ? 0xFFFF00 : 0xFFFFFF);

                g.m_280430_(f_96547_, Component.m_237113_(describeRule(ruleBiomeId, rules)),
                        left + 5,
                        y + 15, 0xA0A0A0);
                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    g.m_280509_(left, y, left + width, y + 25, 0x606060);
                }
                y += 25;
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            int entryHeight = 25;
            int index = 0;
            for (String ruleId : ruleBiomeId) {
                // entries move up as the panel is scrolled
                int y = top + (index * entryHeight) + 4 - (int) scrollDistance;
                // This hit-test must match drawPanel's row layout, top + index * 25 + 4, shifted
                // by the scroll distance. Otherwise clicks select the wrong row.
                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + entryHeight) {
                    selectRule(ruleId);
                    return true;
                }
                index++;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public NarratableEntry.NarrationPriority m_142684_() {
            return NarratableEntry.NarrationPriority.NONE;
        }

        @Override
        public void m_142291_(NarrationElementOutput narrationElementOutput) {
        }
    }

    private String describeRule(String biomeId, CommonConfig.CustomSpawnRule rules) {
        List<String> parts = new ArrayList<>();
        parts.add(biomeId == null ? "biome=any" : "biome=" + biomeId);
        parts.add(rules.minLight == null && rules.maxLight == null ? "light=any" :
                "light=" + (rules.minLight == null ? 0 : rules.minLight) + "-" + (rules.maxLight == null ? 15 : rules.maxLight));
        parts.add(rules.dayFrom == null && rules.dayTo == null ? "daytime=any" :
                "daytime=" + (rules.dayFrom == null ? 0 : rules.dayFrom) + "-" + (rules.dayTo == null ? 23999 : rules.dayTo));
        // Only the first block id is shown, followed by the count of the others. For example,
        // three blocks give "block=minecraft:stone +2".
        parts.add(rules.blockIds == null ? "block=any" : "block=" + rules.blockIds.stream().findFirst().map(ResourceLocation::toString).orElse(null)
                + (rules.blockIds.size() > 1 ? " +" + (rules.blockIds.size() - 1) : ""));

        return String.join(", ", parts);
    }
}

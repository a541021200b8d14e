package io.github.valtetor.easymobspawncontrol.gui;

import com.mojang.blaze3d.vertex.Tesselator;

import io.github.valtetor.easymobspawncontrol.ClientConfig;
import io.github.valtetor.easymobspawncontrol.CommonConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.WarningScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.client.gui.widget.ScrollPanel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Edits one mob's per-biome spawn entries. Changes go to a local copy, and each change writes a
 * fresh copy back to the parent screen's previewMobBiomeSpawns.
 */
public class MobBiomeSpawnEditScreen extends Screen {
    /**
     * Keyed by biome id. The parent never shares this instance, because every write-back wraps it
     * in a new HashMap.
     */
    private final Map<String, CommonConfig.CustomBiomeSpawn> previewBiomeSpawns;
    private EditBox biomeField;
    private EditBox weightField;
    private EditBox minField;
    private EditBox maxField;
    private Button categoryButton;
    private Button newButton;
    private Button saveButton;
    private Button backButton;
    private Button removeAllButton;
    private Button deleteButton;
    private Button editSpawnRulesButton;
    private Button helpButton;
    private Button selectBiomeButton;

    private final boolean isDedicatedServer;

    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
    private final String mobName;

    private BiomeSpawnScrollPanel spawnPanel;
    private String selectedBiomeId = null;
    private MobCategory selectedCategory;

    private Set<String> failedSpawnTest = new HashSet<>();
    private List<String> allBiomeIds = new ArrayList<>();
    private String playerBiomeId = "";
    private String selectScreenBiome = null;

    /**
     * Raw field text plus the chosen category. m_7856_ creates new EditBox instances each time it
     * runs, so typed values survive only through this snapshot.
     */
    private record SavedState(String biome, String weight, String min, String max, MobCategory category) {
    }

    private SavedState savedState;

    /**
     * Does nothing until a snapshot exists. Must run after the fields and categoryButton are
     * built, because selectCategory relabels categoryButton.
     */
    private void tryApplySavedState() {
        if (savedState == null) return;

        biomeField.m_94144_(savedState.biome);
        weightField.m_94144_(savedState.weight);
        minField.m_94144_(savedState.min);
        maxField.m_94144_(savedState.max);
        selectCategory(savedState.category);
    }

    public MobBiomeSpawnEditScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        super(Component.m_237115_("screen.easy_mob_spawn_control.edit_biome_spawns"));
        this.spawnControlScreen = spawnControlScreen;

        this.mobId = mobId;
        this.isDedicatedServer = spawnControlScreen.isDedicatedServerConfig;

        // A mob with no entries starts from an empty map. The copy keeps edits local until one of
        // the write-back points puts them back.
        Map<String, CommonConfig.CustomBiomeSpawn> defaultSpawns = spawnControlScreen.previewMobBiomeSpawns.getOrDefault(mobId, new HashMap<>());
        this.previewBiomeSpawns = new HashMap<>();
        this.previewBiomeSpawns.putAll(defaultSpawns);
        // Loads the ids before any hint is computed. With no level loaded the list stays empty, so
        // typed text never produces a hint.
        loadAllBiomeIds();

        String resolvedName;
        try {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(mobId));
            // An unregistered id shows as "unknown". An id that fails to parse throws and falls
            // back to the raw mobId instead.
            resolvedName = entityType != null ? entityType.m_20676_().getString() : "unknown";
        } catch (Exception e) {
            resolvedName = mobId;
        }
        this.mobName = resolvedName;

        // The player's biome is the hint on an empty field and the fallback biome on save. Without
        // a level both stay "".
        if (Minecraft.m_91087_().f_91073_ != null) {
            var player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                Holder<Biome> biomeHolder = player.m_9236_().m_204166_(player.m_20183_());
                Optional<ResourceKey<Biome>> biomeKey = biomeHolder.m_203543_();
                if (biomeKey.isPresent()) {
                    playerBiomeId = biomeKey.get().m_135782_().toString();
                } else {
                    playerBiomeId = "";
                }
            }

            biomeHint = playerBiomeId;
        }

        // Runs before categoryButton exists, which is why resetCategory checks it for null. It
        // must still set selectedCategory, because the button label built in m_7856_ reads it.
        resetCategory();
    }

    private void loadAllBiomeIds() {
        if (Minecraft.m_91087_().f_91073_ == null) return;

        var biomeRegistry = Minecraft.m_91087_().f_91073_.m_9598_().m_175515_(Registries.f_256952_);
        // Sorted so the first prefix match in updateBiomeHint is the alphabetically smallest id.
        allBiomeIds = biomeRegistry.m_6566_().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
    }

    @Override
    protected void m_169413_() {
        // The snapshot is taken first, while the old widgets still hold the user's text.
        saveState();
        super.m_169413_();
    }

    private void saveState() {
        this.savedState = new SavedState(
                biomeField.m_94155_(),
                weightField.m_94155_(),
                minField.m_94155_(),
                maxField.m_94155_(),
                selectedCategory
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The same layout numbers are repeated in m_88315_ for the scissor area and labels, so
        // keep both in step.
        int panelX = 15;
        int panelY = 35;
        int panelW = f_96543_ / 2 - 25;
        int panelH = f_96544_ - 75;
        spawnPanel = new BiomeSpawnScrollPanel(Minecraft.m_91087_(), panelW, panelH, panelY, panelX);
        m_142416_(spawnPanel);

        int rightX = f_96543_ - 170;
        int fieldY = panelY + 15;

        biomeField = new EditBox(f_96547_, rightX, fieldY, 150, 20, Component.m_237119_());
        // Text outside lowercase letters, digits and "_:.-" is rejected outright. The hint is
        // recomputed only for accepted text.
        biomeField.m_94153_(text -> {
            boolean allow = text.isEmpty() || text.matches("[a-z0-9_:.-]+");
            if (allow)
                updateBiomeHint(text.toLowerCase());
            return allow;
        });
        biomeField.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.biome_field")));
        m_142416_(biomeField);

        this.selectBiomeButton = new ImageButton(ResourceLocation.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                rightX - 23, fieldY, button -> {
            // The first picked id is held in selectScreenBiome and consumed when this screen is
            // shown again and m_7856_ runs.
            Screen screen = new BiomeSelectScreen(this, 1, List.of(), biomeIds -> {
                selectScreenBiome = biomeIds.stream().findFirst().orElse(null);
                return this;
            });
            Minecraft.m_91087_().m_91152_(screen);
        });
        m_142416_(selectBiomeButton);

        weightField = new EditBox(f_96547_, rightX, fieldY + 50, 150, 20, Component.m_237119_());
        // Digits only, so a minus sign can't be typed. A number too large for an int still gets
        // through here and fails parsing on save.
        weightField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        weightField.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.easy_mob_spawn_control.spawn_weight_tip")));
        m_142416_(weightField);

        minField = new EditBox(f_96547_, rightX, fieldY + 100, 150, 20, Component.m_237119_());
        minField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        m_142416_(minField);

        maxField = new EditBox(f_96547_, rightX, fieldY + 150, 150, 20, Component.m_237119_());
        maxField.m_94153_(text -> text.isEmpty() || text.matches("\\d+"));
        m_142416_(maxField);

        this.categoryButton = Button.m_253074_(
                        Component.m_237115_("gui.easy_mob_spawn_control.category").m_7220_(
                                Component.m_237113_(": ")).m_7220_(Component.m_237113_(selectedCategory.m_21607_())),
                        btn -> toggleCategory())
                .m_252987_(rightX, fieldY + 200 - 15, 150, 20)
                .m_253136_();
        categoryButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.category_button")));

        this.m_142416_(categoryButton);

        saveButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.save"),
                        btn -> saveBiomeSpawn())
                .m_252987_(rightX, fieldY + 225 - 15, 150, 20)
                .m_253136_();
        // Save stays active at all times. Delete becomes active only when an existing entry is
        // selected.
        saveButton.f_93623_ = true;
        saveButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.easy_mob_spawn_control.biome_screen_restart_warning")));
        m_142416_(saveButton);

        deleteButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.delete"),
                        btn -> deleteSelectedBiome())
                .m_252987_(rightX, fieldY + 250 - 15, 150, 20)
                .m_253136_();
        deleteButton.f_93623_ = false;
        m_142416_(deleteButton);

        backButton = Button.m_253074_(Component.m_237115_("gui.back"),
                        btn -> Minecraft.m_91087_().m_91152_(spawnControlScreen))
                .m_252987_(10, f_96544_ - 30, 100, 20)
                .m_253136_();
        m_142416_(backButton);

        newButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.new"),
                btn -> {
                    newBiomeSpawn();
                }).m_252987_(10 + 110, f_96544_ - 30, 100, 20).m_253136_();
        m_142416_(newButton);

        this.removeAllButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.remove_all"),
                btn -> {
                    // The mob keeps an empty map in the parent rather than losing its key.
                    previewBiomeSpawns.clear();
                    spawnControlScreen.previewMobBiomeSpawns.put(mobId,
                            new HashMap<>(previewBiomeSpawns));
                    spawnPanel.refresh();
                    clearFields();
                    editSpawnRulesButton.f_93623_ = false;
                }).m_252987_(10 + 110 * 2, f_96544_ - 30, 100, 20).m_253136_();
        m_142416_(removeAllButton);

        editSpawnRulesButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.edit_spawn_rule"),
                btn -> {
                    // The button is active only after selectBiome, but the null check covers a
                    // click in any other state.
                    if (selectedBiomeId == null)
                        return;

                    MobSpawnRulesEditScreen newScr = new MobSpawnRulesEditScreen(spawnControlScreen, mobId);
                    newScr.fromBiomeSpawnScreen(selectedBiomeId);

                    Minecraft.m_91087_().m_91152_(newScr);
                }).m_252987_(10 + 110 * 3, f_96544_ - 30, 100, 20).m_253136_();
        editSpawnRulesButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("easy_mob_spawn_control.tooltip.biome_spawn_edit_spawn_rules_button")));
        editSpawnRulesButton.f_93623_ = false;
        m_142416_(editSpawnRulesButton);

        helpButton = new ImageButton(ResourceLocation.
                fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                f_96543_ - 30, f_96544_ - 30, button -> {

        });
        helpButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.easy_mob_spawn_control.biome_screen_restart_warning")));

        spawnPanel.refresh();

        tryApplySavedState();

        // Applied after tryApplySavedState so a fresh pick overrides the restored biome text. It
        // is cleared so later rebuilds don't apply it again.
        if (selectScreenBiome != null) {
            biomeField.m_94144_(selectScreenBiome);

            // An id that already has an entry loads that entry's values. A new id only fills the
            // biome field.
            if (previewBiomeSpawns.containsKey(selectScreenBiome))
                selectBiome(selectScreenBiome);

            selectScreenBiome = null;
        }
    }

    private String biomeHint = "";
    private MobCategory defaultCategory;

    /**
     * The hint is the rest of the first known id that starts with the text. For example,
     * "minecraft:pl" matching "minecraft:plains" gives "ains". An empty field hints the player's
     * whole biome id, and no match gives "".
     */
    private void updateBiomeHint(String text) {
        if (text.isEmpty()) {
            biomeHint = playerBiomeId;
            return;
        }

        List<String> matches = allBiomeIds.stream()
                .filter(b -> b.toLowerCase().startsWith(text))
                .limit(1)
                .toList();

        if (matches.isEmpty()) {
            biomeHint = "";
        } else {
            String match = matches.get(0);
            biomeHint = match.substring(text.length());
        }
    }

    /**
     * A mob whose own category is CREATURE can't change category. Every other mob alternates
     * between CREATURE and its own category.
     */
    private void toggleCategory() {
        List<MobCategory> categories = Arrays.stream(MobCategory.values()).collect(Collectors.toList());

        if (defaultCategory == MobCategory.CREATURE)
            categories.remove(MobCategory.MONSTER);

        if (defaultCategory == MobCategory.CREATURE)
            return;

        if (selectedCategory != MobCategory.CREATURE)
            selectCategory(MobCategory.CREATURE);
        else selectCategory(defaultCategory);
    }

    /**
     * The label turns red whenever the choice differs from the mob's own category. With no known
     * default it stays white.
     */
    private void selectCategory(MobCategory category) {
        selectedCategory = category;

        ChatFormatting color = ChatFormatting.WHITE;
        if (defaultCategory != null && selectedCategory != defaultCategory) {
            color = ChatFormatting.RED;
        }

        categoryButton.m_93666_(Component.m_237115_("gui.easy_mob_spawn_control.category")
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237113_(selectedCategory.m_21607_()))
                .m_130940_(color));
    }

    private void toggleCategoryUnsafe() {
        var categories = MobCategory.values();

        int selectedIndex = 0;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == selectedCategory) {
                selectedIndex = i;
                break;
            }
        }

        selectedCategory = categories[(selectedIndex + 1) % categories.length];

        ChatFormatting color = ChatFormatting.WHITE;
        if (defaultCategory != null && selectedCategory != defaultCategory) {
            color = ChatFormatting.RED;
            if (!ClientConfig.hasSeenCategoryMismatchWarning.get()) {
                openCategoryWarningScreen();
            }
        }

        categoryButton.m_93666_(Component.m_237115_("gui.easy_mob_spawn_control.category")
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(Component.m_237113_(selectedCategory.m_21607_()))
                .m_130940_(color));
    }

    /**
     * Unlike newBiomeSpawn, this keeps the current category.
     */
    private void clearFields() {
        biomeField.m_94144_("");
        weightField.m_94144_("");
        minField.m_94144_("");
        maxField.m_94144_("");
        selectedBiomeId = null;
        biomeHint = playerBiomeId;
        saveButton.f_93623_ = true;
        deleteButton.f_93623_ = false;
    }

    private void newBiomeSpawn() {
        biomeField.m_94144_("");
        weightField.m_94144_("");
        minField.m_94144_("");
        maxField.m_94144_("");
        selectedBiomeId = null;
        biomeHint = playerBiomeId;
        saveButton.f_93623_ = true;
        deleteButton.f_93623_ = false;

        resetCategory();
    }

    /**
     * An unregistered mob makes m_20674_ throw, which falls back to CREATURE and leaves
     * defaultCategory unchanged.
     */
    private void resetCategory() {
        try {
            var entityType = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(mobId));
            selectedCategory = entityType.m_20674_();
            defaultCategory = selectedCategory;
        } catch (Exception e) {
            selectedCategory = MobCategory.CREATURE;
        }

        if (categoryButton != null) {
            categoryButton.m_93666_(Component.m_237115_("gui.easy_mob_spawn_control.category").m_7220_(
                    Component.m_237113_(": ")).m_7220_(Component.m_237113_(selectedCategory.m_21607_())));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab completes the biome id from the shown hint
        if (keyCode == GLFW.GLFW_KEY_TAB && biomeField.m_93696_()) {
            // After completion the recomputed hint is "", since the full id sorts before any
            // longer id sharing its prefix. With no hint, Tab goes to the default key handling.
            if (!biomeHint.isEmpty()) {
                biomeField.m_94144_(biomeField.m_94155_() + biomeHint);
                biomeHint = "";
                updateBiomeHint(biomeField.m_94155_().toLowerCase());
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void saveBiomeSpawn() {
        String biomeId = biomeField.m_94155_().trim();
        String weightStr = weightField.m_94155_().trim();
        String minStr = minField.m_94155_().trim();
        String maxStr = maxField.m_94155_().trim();

        // All three numbers are required. A blank biome falls back to the player's biome, and
        // nothing is saved if that is unknown too.
        if (weightStr.isEmpty() || minStr.isEmpty() || maxStr.isEmpty()) {
            return;
        }

        if (biomeId.isEmpty()) {
            if (playerBiomeId.isEmpty())
                return;
            biomeId = playerBiomeId;
        }

        try {
            int weight = Integer.parseInt(weightStr);
            int minCount = Integer.parseInt(minStr);
            int maxCount = Integer.parseInt(maxStr);

            // Accepted example: weight 10, min 2, max 4. Rejected: weight 0, max 0, or min 3 with
            // max 2. Biome ids are not checked against allBiomeIds.
            if (weight <= 0 || minCount < 0 || maxCount < 1 || maxCount < minCount) {
                return;
            }

            var entityType = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(mobId));
            if (entityType == null) {
                return;
            }

            var spawnerData = new CommonConfig.CustomBiomeSpawn(entityType, selectedCategory, weight, minCount, maxCount);

            // While an entry is selected, its id stays the key, so editing the biome text
            // overwrites that entry instead of adding a new one.
            String key = selectedBiomeId != null ? selectedBiomeId : biomeId;
            previewBiomeSpawns.put(key, spawnerData);
            spawnControlScreen.previewMobBiomeSpawns.put(mobId, new HashMap<>(previewBiomeSpawns));

            // Only the biome field is cleared. Weight, min and max stay filled for the next entry.
            biomeField.m_94144_("");
            selectedBiomeId = null;
            biomeHint = playerBiomeId;
            saveButton.f_93623_ = true;
            deleteButton.f_93623_ = false;

            spawnPanel.refresh();
        } catch (NumberFormatException ignored) {

        }
    }

    private void openCategoryWarningScreen() {
        Minecraft.m_91087_().m_91152_(new WarningScreen(
                Component.m_237115_("easy_mob_spawn_control.warning.title"),
                Component.m_237115_("easy_mob_spawn_control.warning.category_mismatch"),
                Component.m_237115_("easy_mob_spawn_control.warning.dontshow"),
                Component.m_237115_("easy_mob_spawn_control.warning.spawnrate")
        ) {
            @Override
            protected void m_207212_(int offsetY) {
                int buttonWidth = 200;
                int buttonHeight = 20;
                int buttonY = f_96544_ - 60;
                int centerX = f_96543_ / 2;

                if (f_210910_ != null) {
                    f_210910_.f_93624_ = false;
                    f_210910_.f_93623_ = false;
                }

                m_142416_(Button.m_253074_(Component.m_237115_("gui.ok"), button -> {
                            ClientConfig.hasSeenCategoryMismatchWarning.set(true);
                            ClientConfig.hasSeenCategoryMismatchWarning.save();
                            Minecraft.m_91087_().m_91152_(MobBiomeSpawnEditScreen.this);
                        }).m_252987_(centerX - buttonWidth / 2, buttonY, buttonWidth, buttonHeight).m_253136_()
                );
            }
        });
    }

    private void deleteSelectedBiome() {
        if (selectedBiomeId != null) {
            previewBiomeSpawns.remove(selectedBiomeId);
            spawnControlScreen.previewMobBiomeSpawns.put(mobId, new HashMap<>(previewBiomeSpawns));
            spawnPanel.refresh();
            clearFields();
            editSpawnRulesButton.f_93623_ = false;
        }
    }

    private void selectBiome(String biomeId) {
        // The id is recorded even when it has no entry, but the fields and buttons change only for
        // an existing entry.
        selectedBiomeId = biomeId;
        var data = previewBiomeSpawns.get(biomeId);
        if (data != null) {
            biomeField.m_94144_(biomeId);
            weightField.m_94144_(String.valueOf(data.weight));
            minField.m_94144_(String.valueOf(data.minCount));
            maxField.m_94144_(String.valueOf(data.maxCount));

            selectedCategory = data.category;
            categoryButton.m_93666_(Component.m_237115_("gui.easy_mob_spawn_control.category").m_7220_(
                    Component.m_237113_(": ")).m_7220_(Component.m_237113_(selectedCategory.m_21607_())));

            saveButton.f_93623_ = true;
            deleteButton.f_93623_ = true;
            editSpawnRulesButton.f_93623_ = true;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        graphics.m_280653_(f_96547_, this.f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237113_(mobName + " (" + mobId + ")"), f_96543_ / 2, 25, 0x808080);

        int panelX = 15;
        int panelY = 35;
        int panelW = f_96543_ / 2 - 25;
        int panelH = f_96544_ - 75;
        int fieldY = panelY + 15;
        int hintY = fieldY + 22;

        // The scissor rectangle matches the panel bounds set in m_7856_, so rows scrolled past the
        // panel edge are clipped.
        graphics.m_280588_(panelX, panelY, panelX + panelW, panelY + panelH);
        spawnPanel.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280618_();

        int rightX = f_96543_ - 170;
        graphics.m_280430_(f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.biome_id"), rightX, panelY, 0xFFFFFF);
        if (!biomeHint.isEmpty())
            graphics.m_280430_(f_96547_, Component.m_237113_(biomeHint), rightX + f_96547_.m_92895_(biomeField.m_94155_()) + 5, panelY + 21, 0x808080);

        graphics.m_280430_(f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.weight"), rightX, panelY + 50, 0xFFFFFF);
        graphics.m_280430_(f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.min_count"), rightX, panelY + 100, 0xFFFFFF);
        graphics.m_280430_(f_96547_, Component.m_237115_("gui.easy_mob_spawn_control.max_count"), rightX, panelY + 150, 0xFFFFFF);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private final class BiomeSpawnScrollPanel extends ScrollPanel {
        private List<String> biomeIds = new ArrayList<>();

        public BiomeSpawnScrollPanel(Minecraft client, int width, int height, int top, int left) {
            super(client, width, height, top, left);
            refreshBiomes();
        }

        public void refreshBiomes() {
            // A snapshot of the keys, so refresh must run after every change to
            // previewBiomeSpawns. Otherwise drawPanel could look up a removed id.
            biomeIds = new ArrayList<>(previewBiomeSpawns.keySet());
            biomeIds.sort(String.CASE_INSENSITIVE_ORDER);
        }

        public void refresh() {
            refreshBiomes();
        }

        @Override
        protected void drawBackground(GuiGraphics guiGraphics, Tesselator tess, float partialTick) {
        }

        @Override
        protected int getContentHeight() {
            // Each row is 25 pixels plus 8 pixels of padding. For example, 3 entries give 3 * 25 +
            // 8 = 83.
            return biomeIds.size() * 25 + 8;
        }

        @Override
        protected void drawPanel(GuiGraphics guiGraphics, int entryRight, int relativeY, Tesselator tess, int mouseX, int mouseY) {
            // Rows start 4 pixels below relativeY. Each row shows the biome id, which is yellow
            // when selected, and a line with min, max and weight under it.
            int y = relativeY + 4;
            for (String biomeId : biomeIds) {
                CommonConfig.CustomBiomeSpawn spawnerData = previewBiomeSpawns.get(biomeId);

                guiGraphics.m_280430_(f_96547_, Component.m_237113_(biomeId),
                        left + 5, y + 5, selectedBiomeId != null && selectedBiomeId.equals(biomeId) ? 0xFFFF00 : 0xFFFFFF);
                guiGraphics.m_280430_(f_96547_,
                        Component.m_237110_("gui.easy_mob_spawn_control.spawn_info",
                                spawnerData.minCount, spawnerData.maxCount, spawnerData.weight),
                        left + 5, y + 15, 0xA0A0A0);

                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    guiGraphics.m_280509_(left, y, left + width, y + 25, 0x606060);
                }

                y += 25;
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Row hit tests start at top + 4, so the first row matches the layout in drawPanel at
            // its starting position.
            int y = top + 4;
            for (String biomeId : biomeIds) {
                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    selectBiome(biomeId);
                    return true;
                }
                y += 25;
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

}

/*
 * Lets the player edit one mob's spawn entries, one per biome, with a list of biome ids on the
 * left and input fields on the right. The constructor copies the parent screen's entries and keeps
 * only the keys assigned to this mob. Clicking a row loads that entry into the fields, and Save,
 * Delete and Remove All change the local map, push it back to the parent through writeBack, and
 * refresh the list. The biome field shows a completion hint that Tab accepts, and a biome picked
 * on the selection screen comes back through selectScreenBiome when init runs again. Typed field
 * values survive widget rebuilds through a snapshot taken in clearWidgets.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.ClientConfig;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gui.screens.BiomeSelectScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.WarningScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Edits one mob's per-biome spawn entries. Changes go to a local copy, and each change writes it
 * back into the parent screen's biome spawns and this mob's assignments.
 */
public class MobBiomeSpawnEditScreen extends Screen {
    /**
     * Local working copy keyed by biome id, and the only map the list panel reads; the parent's
     * maps change only through writeBack.
     */
    private final Map<String, Storage.BiomeSpawn> previewBiomeSpawns;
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

    /**
     * True when the parent screen's data came from a packet rather than local storage.
     */
    private final boolean isDedicatedServer;

    private final SpawnControlScreen spawnControlScreen;
    private final String mobId;
    private final String mobName;

    private BiomeSpawnScrollPanel spawnPanel;
    /**
     * Null means the fields describe a new entry; otherwise it names the list row being edited,
     * and it drives the yellow row highlight.
     */
    private String selectedBiomeId = null;
    private MobCategory selectedCategory;

    private Set<String> failedSpawnTest = new HashSet<>();
    /**
     * Every registered biome id as a string, sorted, and empty when no level is loaded, so the
     * completion hint can then never match.
     */
    private List<String> allBiomeIds = new ArrayList<>();
    /**
     * The biome at the player's position, or empty when it is unknown; Save falls back to it when
     * the biome field is blank, and it is shown as the hint for an empty field.
     */
    private String playerBiomeId = "";
    /**
     * Set by the biome selection callback and cleared once init has copied it into the biome
     * field.
     */
    private String selectScreenBiome = null;

    /**
     * Raw field text plus the chosen category. init creates new EditBox instances each time it
     * runs, so typed values survive only through this snapshot.
     */
    private record SavedState(String biome, String weight, String min, String max, MobCategory category) {
    }

    /**
     * Null until saveState first runs, and tryApplySavedState does nothing while it is null.
     */
    private SavedState savedState;

    /**
     * Restores the snapshot into the widgets that init has just built, so it must run after all
     * four fields and categoryButton exist.
     */
    private void tryApplySavedState() {
        if (savedState == null) return;

        biomeField.setValue(savedState.biome);
        weightField.setValue(savedState.weight);
        minField.setValue(savedState.min);
        maxField.setValue(savedState.max);
        selectCategory(savedState.category);
    }

    /**
     * The parent supplies both the shared biome spawn map and the mob-to-biomes assignment map
     * that this screen edits through writeBack.
     */
    public MobBiomeSpawnEditScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId) {
        super(Component.translatable("screen.easy_mob_spawn_control.edit_biome_spawns"));
        this.spawnControlScreen = spawnControlScreen;

        this.mobId = mobId;
        this.isDedicatedServer = spawnControlScreen.fromPacket();

        // A mob with no assignment gets Set.of(), so retainAll empties the copy and the list
        // starts blank.
        Map<String, Storage.BiomeSpawn> defaultSpawns = spawnControlScreen.getPreviewBiomeSpawns();
        this.previewBiomeSpawns = new HashMap<>();
        this.previewBiomeSpawns.putAll(defaultSpawns);
        this.previewBiomeSpawns.keySet().retainAll(spawnControlScreen.getPreviewBiomeSpawnAssignments().getOrDefault(mobId, Set.of()));
        loadAllBiomeIds();

        String resolvedName;
        // An unregistered but valid id gives "unknown", and an id that Identifier.parse rejects
        // makes it throw, so the raw mobId is shown instead.
        try {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            resolvedName = entityType != null ? entityType.getDescription().getString() : "unknown";
        } catch (Exception e) {
            resolvedName = mobId;
        }
        this.mobName = resolvedName;

        if (Minecraft.getInstance().level != null) {
            var player = Minecraft.getInstance().player;
            if (player != null) {
                // unwrapKey is empty for a biome holder that has no registry key, and the player
                // biome id then stays empty.
                Holder<Biome> biomeHolder = player.level().getBiome(player.blockPosition());
                Optional<ResourceKey<Biome>> biomeKey = biomeHolder.unwrapKey();
                if (biomeKey.isPresent()) {
                    playerBiomeId = biomeKey.get().identifier().toString();
                } else {
                    playerBiomeId = "";
                }
            }

            biomeHint = playerBiomeId;
        }

        // Runs before categoryButton exists, which is why resetCategory checks it for null. It
        // must still set selectedCategory, because the button label built in init reads it.
        resetCategory();
    }

    private void loadAllBiomeIds() {
        if (Minecraft.getInstance().level == null) return;

        // lookupOrThrow fails if the biome registry is absent, but the level check above keeps it
        // from running without a level.
        var biomeRegistry = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.BIOME);
        allBiomeIds = biomeRegistry.keySet().stream()
                .map(Identifier::toString)
                .sorted()
                .toList();
    }

    @Override
    protected void clearWidgets() {
        saveState();
        super.clearWidgets();
    }

    /**
     * Reads all four fields, so it only works after init has created them.
     */
    private void saveState() {
        this.savedState = new SavedState(
                biomeField.getValue(),
                weightField.getValue(),
                minField.getValue(),
                maxField.getValue(),
                selectedCategory
        );
    }

    @Override
    protected void init() {
        super.init();

        // The same layout numbers are repeated in extractRenderState for the scissor area and labels, so
        // keep both in step.
        int panelX = 15;
        int panelY = 35;
        int panelW = width / 2 - 25;
        int panelH = height - 75;
        spawnPanel = new BiomeSpawnScrollPanel(Minecraft.getInstance(), panelW, panelH, panelY, panelX);
        addRenderableWidget(spawnPanel);

        int rightX = width - 170;
        int fieldY = panelY + 15;

        // The filter rejects any edit that would leave characters outside lowercase letters,
        // digits, underscore, colon, dot and dash, and each accepted edit also recomputes the
        // hint.
        biomeField = new FilteredEditBox(font, rightX, fieldY, 150, 20, Component.empty(), text -> {
            boolean allow = text.isEmpty() || text.matches("[a-z0-9_:.-]+");
            if (allow)
                updateBiomeHint(text.toLowerCase());
            return allow;
        });
        biomeField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.biome_field")));
        addRenderableWidget(biomeField);

        this.selectBiomeButton = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
                rightX - 23, fieldY, button -> {
            // The first picked id is held in selectScreenBiome and consumed when this screen is
            // shown again and init runs.
            Screen screen = new BiomeSelectScreen(this, 1, Set.of(), biomeIds -> {
                selectScreenBiome = biomeIds.stream().findFirst().orElse(null);
                return this;
            });
            Minecraft.getInstance().setScreenAndShow(screen);
        });
        addRenderableWidget(selectBiomeButton);

        // Weight, min and max accept digits only, so they cannot hold a minus sign, and range
        // checks are left to saveBiomeSpawn.
        weightField = new FilteredEditBox(font, rightX, fieldY + 50, 150, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        weightField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.spawn_weight_tip")));
        addRenderableWidget(weightField);

        minField = new FilteredEditBox(font, rightX, fieldY + 100, 150, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        addRenderableWidget(minField);

        maxField = new FilteredEditBox(font, rightX, fieldY + 150, 150, 20, Component.empty(), text -> text.isEmpty() || text.matches("\\d+"));
        addRenderableWidget(maxField);

        // The label reads selectedCategory, which the constructor's resetCategory or a later
        // selectCategory has already set.
        this.categoryButton = Button.builder(
                        Component.translatable("gui.easy_mob_spawn_control.category").append(
                                Component.literal(": ")).append(Component.literal(selectedCategory.getName())),
                        btn -> toggleCategory())
                .bounds(rightX, fieldY + 200 - 15, 150, 20)
                .build();
        categoryButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.category_button")));

        this.addRenderableWidget(categoryButton);

        // Save is always enabled, and saveBiomeSpawn itself silently drops invalid input.
        saveButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.save"),
                        btn -> saveBiomeSpawn())
                .bounds(rightX, fieldY + 225 - 15, 150, 20)
                .build();
        saveButton.active = true;
        saveButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.biome_screen_restart_warning")));
        addRenderableWidget(saveButton);

        // Delete starts disabled and becomes active only when selectBiome loads an existing row.
        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"),
                        btn -> deleteSelectedBiome())
                .bounds(rightX, fieldY + 250 - 15, 150, 20)
                .build();
        deleteButton.active = false;
        addRenderableWidget(deleteButton);

        backButton = Button.builder(Component.translatable("gui.back"),
                        btn -> Minecraft.getInstance().setScreenAndShow(spawnControlScreen))
                .bounds(10, height - 30, 100, 20)
                .build();
        addRenderableWidget(backButton);

        newButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"),
                btn -> {
                    newBiomeSpawn();
                }).bounds(10 + 110, height - 30, 100, 20).build();
        addRenderableWidget(newButton);

        // Clearing the local map and writing back leaves this mob assigned to an empty set, and
        // the fields are blanked with the selection dropped.
        this.removeAllButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.remove_all"),
                btn -> {
                    previewBiomeSpawns.clear();
                    writeBack();
                    spawnPanel.refresh();
                    clearFields();
                    editSpawnRulesButton.active = false;
                }).bounds(10 + 110 * 2, height - 30, 100, 20).build();
        addRenderableWidget(removeAllButton);

        // Enabled only by selectBiome, and the null check covers a click that arrives after the
        // selection was cleared.
        editSpawnRulesButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit_spawn_rule"),
                btn -> {
                    if (selectedBiomeId == null)
                        return;

                    MobSpawnRulesEditScreen newScr = new MobSpawnRulesEditScreen(spawnControlScreen, mobId);
                    newScr.fromBiomeSpawnScreen(selectedBiomeId);

                    Minecraft.getInstance().setScreenAndShow(newScr);
                }).bounds(10 + 110 * 3, height - 30, 100, 20).build();
        editSpawnRulesButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.biome_spawn_edit_spawn_rules_button")));
        editSpawnRulesButton.active = false;
        addRenderableWidget(editSpawnRulesButton);

        helpButton = new ImageButton(Identifier.
                fromNamespaceAndPath("easy_mob_spawn_control", "textures/help.png"),
                width - 30, height - 30, button -> {

        });
        helpButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.biome_screen_restart_warning")));
        addRenderableWidget(helpButton);

        // The new panel was built in the same init pass, so this refresh re-reads the local map
        // that may have changed since the constructor ran.
        spawnPanel.refresh();

        // The saved snapshot is applied first, so a biome just picked on the selection screen then
        // overwrites the biome field from the snapshot.
        tryApplySavedState();

        if (selectScreenBiome != null) {
            biomeField.setValue(selectScreenBiome);

            // A picked id that already has an entry is loaded for editing; otherwise only the id
            // is filled in and the other fields keep their values.
            if (previewBiomeSpawns.containsKey(selectScreenBiome))
                selectBiome(selectScreenBiome);

            selectScreenBiome = null;
        }
    }

    /**
     * Usually holds only the missing suffix of the best match, drawn after the typed text, but for
     * an empty field it holds the whole player biome id.
     */
    private String biomeHint = "";
    /**
     * Null when the mob id is not registered, which disables the category toggle and the red
     * mismatch colouring.
     */
    private MobCategory defaultCategory;

    /**
     * Takes the first id in sorted order that starts with the text and keeps only what follows the
     * prefix, so typing "minecraft:pl" against "minecraft:plains" gives "ains".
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

        // No biome starts with the text, so no hint is drawn.
        if (matches.isEmpty()) {
            biomeHint = "";
        } else {
            String match = matches.get(0);
            biomeHint = match.substring(text.length());
        }
    }

    /**
     * A mob whose own category is CREATURE or unknown can't change category. Every other mob
     * alternates between CREATURE and its own category.
     */
    private void toggleCategory() {
        List<MobCategory> categories = Arrays.stream(MobCategory.values()).collect(Collectors.toList());

        if (defaultCategory == MobCategory.CREATURE)
            categories.remove(MobCategory.MONSTER);

        if (defaultCategory == MobCategory.CREATURE || defaultCategory == null)
            return;

        // A mob whose own category is MONSTER goes MONSTER, then CREATURE, then MONSTER again on
        // repeated clicks.
        if (selectedCategory != MobCategory.CREATURE)
            selectCategory(MobCategory.CREATURE);
        else selectCategory(defaultCategory);
    }

    /**
     * The label turns red whenever the chosen category differs from the mob's own, for example
     * CREATURE on a MONSTER mob.
     */
    private void selectCategory(MobCategory category) {
        selectedCategory = category;

        ChatFormatting color = ChatFormatting.WHITE;
        if (defaultCategory != null && selectedCategory != defaultCategory) {
            color = ChatFormatting.RED;
        }

        categoryButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.category")
                .append(Component.literal(": "))
                .append(Component.literal(selectedCategory.getName()))
                .withStyle(color));
    }

    /**
     * Steps through every MobCategory in declaration order and wraps back to the first after the
     * last, with modulo doing the wrap.
     */
    private void toggleCategoryUnsafe() {
        var categories = MobCategory.values();

        int selectedIndex = 0;
        // If selectedCategory is not found, selectedIndex stays 0 and the next pick is the second
        // constant.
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
            // The warning opens only while the config flag is unset, and its OK button sets the
            // flag so that it is shown once.
            if (!ClientConfig.hasSeenCategoryMismatchWarning) {
                openCategoryWarningScreen();
            }
        }

        categoryButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.category")
                .append(Component.literal(": "))
                .append(Component.literal(selectedCategory.getName()))
                .withStyle(color));
    }

    /**
     * Unlike newBiomeSpawn, this keeps the chosen category.
     */
    private void clearFields() {
        biomeField.setValue("");
        weightField.setValue("");
        minField.setValue("");
        maxField.setValue("");
        selectedBiomeId = null;
        biomeHint = playerBiomeId;
        saveButton.active = true;
        deleteButton.active = false;
    }

    /**
     * Blanks the fields the same way clearFields does, then also returns the category to the mob's
     * own.
     */
    private void newBiomeSpawn() {
        biomeField.setValue("");
        weightField.setValue("");
        minField.setValue("");
        maxField.setValue("");
        selectedBiomeId = null;
        biomeHint = playerBiomeId;
        saveButton.active = true;
        deleteButton.active = false;

        resetCategory();
    }

    /**
     * An unregistered mob makes getCategory throw, which falls back to CREATURE and leaves
     * defaultCategory unchanged.
     */
    private void resetCategory() {
        // If the registry lookup gives null, the getCategory call throws and the catch handles it
        // the same way as a parse failure.
        try {
            var entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            selectedCategory = entityType.getCategory();
            defaultCategory = selectedCategory;
        } catch (Exception e) {
            selectedCategory = MobCategory.CREATURE;
        }

        // Null during the constructor, and later calls relabel the button in the default style
        // without the red mismatch colour.
        if (categoryButton != null) {
            categoryButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.category").append(
                    Component.literal(": ")).append(Component.literal(selectedCategory.getName())));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Tab completes the biome id from the shown hint
        if (keyCode == GLFW.GLFW_KEY_TAB && biomeField.isFocused()) {
            // An empty hint lets Tab fall through to the screen's normal key handling.
            if (!biomeHint.isEmpty()) {
                biomeField.setValue(biomeField.getValue() + biomeHint);
                biomeHint = "";
                // After the full id is appended, its own string is the first sorted match, so the
                // hint becomes empty again.
                updateBiomeHint(biomeField.getValue().toLowerCase());
                return true;
            }
        }
        return super.keyPressed(event);
    }

    private void saveBiomeSpawn() {
        String biomeId = biomeField.getValue().trim();
        String weightStr = weightField.getValue().trim();
        String minStr = minField.getValue().trim();
        String maxStr = maxField.getValue().trim();

        // A blank count or weight aborts without feedback, and only the biome field has a
        // fallback.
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

            // Accepts weight 10, min 2, max 4; rejects weight 0, max 0, or min 3 with max 2.
            if (weight <= 0 || minCount < 0 || maxCount < 1 || maxCount < minCount) {
                return;
            }

            // The mob id must still resolve to a registered entity type, or nothing is stored.
            var entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            if (entityType == null) {
                return;
            }

            // The entry's biome set holds only the typed or fallback id, with the category from
            // the toggle.
            var spawnerData = new Storage.BiomeSpawn(new LinkedHashSet<>(Set.of(biomeId)), selectedCategory, weight, minCount, maxCount);

            // While a row is selected, the entry is stored under that row's key and the typed id
            // goes only into its biome set, so renaming the field does not move the row.
            String key = selectedBiomeId != null ? selectedBiomeId : biomeId;
            previewBiomeSpawns.put(key, spawnerData);
            writeBack();

            // Only the biome field is cleared, so weight, counts and category stay ready for the
            // next biome.
            biomeField.setValue("");
            selectedBiomeId = null;
            biomeHint = playerBiomeId;
            saveButton.active = true;
            deleteButton.active = false;

            spawnPanel.refresh();
        } catch (NumberFormatException ignored) {

        }
    }

    /**
     * Replaces this screen with the warning, and the OK button returns here.
     */
    private void openCategoryWarningScreen() {
        Minecraft.getInstance().setScreenAndShow(new WarningScreen(
                Component.translatable("easy_mob_spawn_control.warning.title"),
                Component.translatable("easy_mob_spawn_control.warning.category_mismatch"),
                Component.translatable("easy_mob_spawn_control.warning.dontshow"),
                Component.translatable("easy_mob_spawn_control.warning.spawnrate")
        ) {
            @Override
            protected Layout addFooterButtons() {
                int buttonWidth = 200;
                int buttonHeight = 20;
                int buttonY = height - 60;
                int centerX = width / 2;

                // The standard do-not-show-again control is hidden and disabled, because the OK
                // button records that choice itself.
                if (stopShowing != null) {
                    stopShowing.visible = false;
                    stopShowing.active = false;
                }

                // Sets the flag and saves the config before coming back, so later category changes
                // skip the warning.
                addRenderableWidget(Button.builder(Component.translatable("gui.ok"), button -> {
                            ClientConfig.hasSeenCategoryMismatchWarning = true;
                            ClientConfig.save();
                            Minecraft.getInstance().setScreenAndShow(MobBiomeSpawnEditScreen.this);
                        }).bounds(centerX - buttonWidth / 2, buttonY, buttonWidth, buttonHeight).build()
                );
                // The button is placed by hand, so the footer layout stays empty.
                return new LinearLayout(0, 0, LinearLayout.Orientation.VERTICAL);
            }
        });
    }

    /**
     * Does nothing without a selected row, so a click can never remove a half-typed new entry.
     */
    private void deleteSelectedBiome() {
        if (selectedBiomeId != null) {
            previewBiomeSpawns.remove(selectedBiomeId);
            writeBack();
            spawnPanel.refresh();
            clearFields();
            editSpawnRulesButton.active = false;
        }
    }

    /** The mob's entries go into the biome spawns under their keys, and the mob is assigned exactly these. */
    private void writeBack() {
        spawnControlScreen.getPreviewBiomeSpawns().putAll(previewBiomeSpawns);
        spawnControlScreen.getPreviewBiomeSpawnAssignments().put(mobId, new LinkedHashSet<>(previewBiomeSpawns.keySet()));
    }

    /**
     * An id with no entry still becomes selectedBiomeId, but the fields and buttons are left as
     * they were.
     */
    private void selectBiome(String biomeId) {
        selectedBiomeId = biomeId;
        var data = previewBiomeSpawns.get(biomeId);
        if (data != null) {
            biomeField.setValue(biomeId);
            weightField.setValue(String.valueOf(data.weight));
            minField.setValue(String.valueOf(data.minCount));
            maxField.setValue(String.valueOf(data.maxCount));

            // Takes the stored entry's category and labels the button in the default style, with
            // no red mismatch colour.
            selectedCategory = data.getCategory();
            categoryButton.setMessage(Component.translatable("gui.easy_mob_spawn_control.category").append(
                    Component.literal(": ")).append(Component.literal(selectedCategory.getName())));

            saveButton.active = true;
            deleteButton.active = true;
            editSpawnRulesButton.active = true;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Colours are ARGB with a fully opaque alpha byte; the second line shows the resolved name
        // with the raw id.
        graphics.centeredText(font, this.title, width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal(mobName + " (" + mobId + ")"), width / 2, 25, 0xFF808080);

        int panelX = 15;
        int panelY = 35;
        int panelW = width / 2 - 25;
        int panelH = height - 75;
        int fieldY = panelY + 15;
        int hintY = fieldY + 22;

        // The scissor rectangle matches the panel bounds set in init, so rows scrolled past the
        // panel edge are clipped.
        graphics.enableScissor(panelX, panelY, panelX + panelW, panelY + panelH);
        spawnPanel.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();

        int rightX = width - 170;
        graphics.text(font, Component.translatable("gui.easy_mob_spawn_control.biome_id"), rightX, panelY, 0xFFFFFFFF);
        // The hint is drawn just right of the typed text, measured with the font, so it reads as a
        // grey continuation of the field.
        if (!biomeHint.isEmpty())
            graphics.text(font, Component.literal(biomeHint), rightX + font.width(biomeField.getValue()) + 5, panelY + 21, 0xFF808080);

        graphics.text(font, Component.translatable("gui.easy_mob_spawn_control.weight"), rightX, panelY + 50, 0xFFFFFFFF);
        graphics.text(font, Component.translatable("gui.easy_mob_spawn_control.min_count"), rightX, panelY + 100, 0xFFFFFFFF);
        graphics.text(font, Component.translatable("gui.easy_mob_spawn_control.max_count"), rightX, panelY + 150, 0xFFFFFFFF);
    }

    /**
     * Lists the keys of the local map, one 25-pixel row each, and reads selection state from the
     * outer screen.
     */
    private final class BiomeSpawnScrollPanel extends ScrollPanel {
        /**
         * A sorted snapshot of the keys, so it goes stale until refresh is called after each
         * change to the local map.
         */
        private List<String> biomeIds = new ArrayList<>();

        public BiomeSpawnScrollPanel(Minecraft client, int width, int height, int top, int left) {
            super(client, width, height, top, left);
            refreshBiomes();
        }

        /**
         * Case-insensitive order keeps the rows stable however the map iterates.
         */
        public void refreshBiomes() {
            biomeIds = new ArrayList<>(previewBiomeSpawns.keySet());
            biomeIds.sort(String.CASE_INSENSITIVE_ORDER);
        }

        public void refresh() {
            refreshBiomes();
        }

        @Override
        protected int getContentHeight() {
            // Each row is 25 pixels plus 8 of padding, so three entries give a content height of
            // 83.
            return biomeIds.size() * 25 + 8;
        }

        @Override
        protected void drawPanel(GuiGraphicsExtractor guiGraphics, int entryRight, int relativeY, int mouseX, int mouseY) {
            // The first row starts 4 pixels below the given offset, the same offset the click test
            // in mouseClicked uses.
            int y = relativeY + 4;
            for (String biomeId : biomeIds) {
                Storage.BiomeSpawn spawnerData = previewBiomeSpawns.get(biomeId);

                guiGraphics.text(font, Component.literal(biomeId),
                        left + 5, y + 5, selectedBiomeId != null && selectedBiomeId.equals(biomeId) ? 0xFFFFFF00 : 0xFFFFFFFF);
                guiGraphics.text(font,
                        Component.translatable("gui.easy_mob_spawn_control.spawn_info",
                                spawnerData.minCount, spawnerData.maxCount, spawnerData.weight),
                        left + 5, y + 15, 0xFFA0A0A0);

                // Hover covers the full row width and height, matching the rectangle that
                // mouseClicked tests.
                if (mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    guiGraphics.fill(left, y, left + width, y + 25, 0x70606060);
                }

                y += 25;
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mouseX = event.x(), mouseY = event.y();
            // Row hit tests start where drawPanel draws the first row: top + border + 4, moved up
            // by the scroll distance. A click outside the panel hits no row.
            int y = top + border + 4 - (int) scrollDistance;
            for (String biomeId : biomeIds) {
                // Rows are walked in the same order and step as drawPanel, so the first row whose
                // band holds the cursor is the one selected.
                if (isMouseOver(mouseX, mouseY) && mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + 25) {
                    selectBiome(biomeId);
                    return true;
                }
                y += 25;
            }
            return super.mouseClicked(event, doubleClick);
        }

        /**
         * The panel reports no narration priority and writes nothing for screen readers.
         */
        @Override
        public NarratableEntry.NarrationPriority narrationPriority() {
            return NarratableEntry.NarrationPriority.NONE;
        }

        @Override
        public void updateNarration(NarrationElementOutput narrationElementOutput) {

        }
    }

}

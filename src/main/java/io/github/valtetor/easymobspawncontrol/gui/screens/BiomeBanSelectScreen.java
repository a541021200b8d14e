/*
 * Lets the user choose which biomes a mob is banned from, editing the parent SpawnControlScreen's
 * preview map from biome id to the set of banned mob ids. The constructor preselects the biomes
 * that already ban this mob, then loadAvailableBiomes adds registry biomes from the loaded level
 * and a fixed vanilla list. Search edits, manual additions and the select-visible toggle all go
 * through refreshBiomeList, which rebuilds rows from getBiomeEntries with selected biomes first.
 * Checkbox clicks change only selectedBiomes. The parent's map is rewritten only when the back
 * button runs addBans. setAvailableBiomes refreshes the list, so it needs init to have created the
 * search box and list first.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public class BiomeBanSelectScreen extends Screen {
    private final SpawnControlScreen parentScreen;
    private final String mobId;
    private EditBox searchBox;
    private EditBox idField;
    private Button addButton;
    private BiomeListWidget biomeList;
    private Button selectVisibleButton;

    /**
     * Insertion order matters: getBiomeEntries lists selected biomes first, in the order they were
     * added here.
     */
    private final Set<String> selectedBiomes = new LinkedHashSet<>();
    /**
     * Duplicates are kept out by contains checks. The order is existing bans, then sorted registry
     * ids, then vanilla ids not yet present.
     */
    private List<String> availableBiomes = new ArrayList<>();

    public BiomeBanSelectScreen(SpawnControlScreen parentScreen, String mobId, String mobName) {
        super(Component.translatable("screen.easy_mob_spawn_control.biome_ban_select_for", mobName, mobId));
        this.parentScreen = parentScreen;
        this.mobId = mobId;

        // Each map entry is a biome id and the mob ids banned there. A biome that already bans
        // this mob is both listed and preselected.
        for (Map.Entry<String, Set<String>> entry : parentScreen.getPreviewBiomeBans().entrySet()) {
            if (entry.getValue().contains(mobId)) {
                availableBiomes.add(entry.getKey());
                selectedBiomes.add(entry.getKey());
            }
        }

        // Runs after the seeding loop, so existing bans keep the first positions in the list.
        loadAvailableBiomes();
    }

    @Override
    protected void init() {
        super.init();

        // Biome list widget
        this.biomeList = new BiomeListWidget(this);
        this.addRenderableWidget(biomeList);

        // Search box
        searchBox = new EditBox(this.font, this.width / 2 - 145, 22, 200, 20, Component.empty());
        // Each keystroke resets the scroll to the top and rebuilds the rows from the new query.
        searchBox.setResponder(text -> refreshBiomeList());
        this.addRenderableWidget(searchBox);

        // The label starts in its "not all selected" form. The refreshBiomeList call at the end of
        // init replaces it with the real state.
        selectVisibleButton = Button.builder(SelectScreenHelper.visibleToggleLabel(false), button -> selectVisible())
                .bounds(this.width / 2 + 60, 22, 90, 20)
                .build();
        this.addRenderableWidget(selectVisibleButton);

        int bottomY = this.height - 25;

        // Back commits the selection through addBans. Cancel leaves the parent's preview map as it
        // was.
        this.addRenderableWidget(NavButton.back(5, bottomY, button -> addBans()));

        this.addRenderableWidget(NavButton.cancel(5 + 65, bottomY, button -> Minecraft.getInstance().setScreenAndShow(parentScreen)));

        idField = new EditBox(this.font, this.width - 130, bottomY, 100, 20, Component.empty());
        this.addRenderableWidget(idField);

        // Any non-empty trimmed text is accepted without checking the registry. It is added to the
        // list if absent, selected, and the field is cleared.
        addButton = Button.builder(Component.literal("+"), btn -> {
            String val = idField.getValue().trim();
            if (!val.isEmpty()) {
                if (!availableBiomes.contains(val)) {
                    availableBiomes.add(val);
                }
                selectedBiomes.add(val);
                idField.setValue("");
                refreshBiomeList();
            }
        }).bounds(this.width - 25, bottomY, 20, 20).build();
        this.addRenderableWidget(addButton);

        refreshBiomeList();
    }

    private void loadAvailableBiomes() {
        Minecraft mc = Minecraft.getInstance();

        // With no loaded level, only the vanilla fallback list below is offered.
        if (mc.level != null) {
            Registry<Biome> biomeRegistry = mc.level.registryAccess().lookupOrThrow(Registries.BIOME);

            // Sorting is by full id string, so ids sort by namespace first, e.g.
            // "minecraft:badlands" comes before "minecraft:beach".
            List<String> biomes = biomeRegistry.keySet().stream().map(Identifier::toString).sorted().toList();

            for (String biomeId : biomes) {
                if (!availableBiomes.contains(biomeId)) {
                    availableBiomes.add(biomeId);
                }
            }
        }

        String[] vanillaBiomes = {"minecraft:plains", "minecraft:snowy_plains", "minecraft:desert", "minecraft:swamp", "minecraft:ocean", "minecraft:forest", "minecraft:jungle", "minecraft:taiga", "minecraft:savanna", "minecraft:badlands", "minecraft:windswept_hills", "minecraft:crimson_forest", "minecraft:warped_forest", "minecraft:lush_caves", "minecraft:mangrove_swamp", "minecraft:cherry_grove", "minecraft:meadow", "minecraft:snowy_slopes"};

        for (String biomeId : vanillaBiomes) {
            if (!availableBiomes.contains(biomeId)) {
                availableBiomes.add(biomeId);
            }
        }
    }

    /**
     * Replaces the list but appends any selected biome it lacks, so current bans stay visible and
     * counted.
     */
    public void setAvailableBiomes(List<String> biomes) {
        this.availableBiomes = new ArrayList<>(biomes);

        for (String bannedBiome : selectedBiomes) {
            if (!this.availableBiomes.contains(bannedBiome)) {
                this.availableBiomes.add(bannedBiome);
            }
        }
        refreshBiomeList();
    }

    private void refreshBiomeList() {
        this.biomeList.setScrollAmount(0);
        this.biomeList.refresh(getBiomeEntries());
        updateSelectVisibleButton();
    }

    private void updateSelectVisibleButton() {
        // Returns early when the button does not exist yet, i.e. before init has built it.
        if (selectVisibleButton == null) return;
        boolean allSelected = allVisibleSelected(getBiomeEntries());
        selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private boolean allVisibleSelected(List<BiomeEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (BiomeEntry entry : entries) {
            ids.add(entry.id);
        }
        return SelectScreenHelper.allVisibleSelected(ids, selectedBiomes);
    }

    /**
     * Toggles only the filtered rows. If every visible row is already selected, they are all
     * deselected; otherwise all are selected. Selections hidden by the search are left unchanged.
     */
    private void selectVisible() {
        List<BiomeEntry> entries = getBiomeEntries();
        boolean deselect = allVisibleSelected(entries);
        for (BiomeEntry entry : entries) {
            if (deselect) {
                selectedBiomes.remove(entry.id);
            } else {
                selectedBiomes.add(entry.id);
            }
        }
        refreshBiomeList();
    }

    private List<BiomeEntry> getBiomeEntries() {
        List<BiomeEntry> entries = new ArrayList<>();
        String query = searchBox.getValue().toLowerCase(Locale.ROOT);

        // First pass: selected biomes in selection order, limited to ones also in availableBiomes.
        // A query matches as a substring of either the id or the readable name.
        for (String biomeId : selectedBiomes) {
            if (availableBiomes.contains(biomeId)) {
                String biomeName = getBiomeName(biomeId);
                if (query.isEmpty() || biomeId.toLowerCase().contains(query) || biomeName.toLowerCase().contains(query)) {
                    entries.add(new BiomeEntry(biomeName, biomeId, true));
                }
            }
        }

        for (String biomeId : availableBiomes) {
            // Skips selected biomes so none appears twice.
            if (selectedBiomes.contains(biomeId)) continue;
            String biomeName = getBiomeName(biomeId);
            if (query.isEmpty() || biomeId.toLowerCase().contains(query) || biomeName.toLowerCase().contains(query)) {
                entries.add(new BiomeEntry(biomeName, biomeId, false));
            }
        }

        // Only the unselected part is sorted, case-insensitively by display name. Selected rows
        // keep the set's order at the top.
        List<BiomeEntry> selected = new ArrayList<>();
        List<BiomeEntry> unselected = new ArrayList<>();
        for (BiomeEntry entry : entries) {
            if (entry.isSelected) {
                selected.add(entry);
            } else {
                unselected.add(entry);
            }
        }
        unselected.sort(Comparator.comparing((BiomeEntry b) -> b.displayName, String.CASE_INSENSITIVE_ORDER));
        selected.addAll(unselected);
        return selected;
    }

    private String getBiomeName(String biomeId) {
        // Only the "minecraft:" prefix is stripped. "minecraft:snowy_plains" becomes "Snowy
        // Plains", while "mod:deep_dark" becomes "Mod:deep Dark".
        String name = biomeId.replace("minecraft:", "").replace("_", " ");
        StringBuilder result = new StringBuilder();
        for (String word : name.split(" ")) {
            // Skips empty pieces produced by repeated underscores or spaces.
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.length() > 1 ? word.substring(1).toLowerCase() : "")
                        .append(" ");
            }
        }
        return result.toString().trim();
    }

    private void addBans() {
        // Removes the mob from every biome first, so biomes that were deselected lose the ban.
        parentScreen.getPreviewBiomeBans().forEach((biome, mobs) -> mobs.remove(mobId));

        // Then adds the mob to each selected biome, creating a new set for a biome with no entry
        // yet.
        for (String biomeId : selectedBiomes) {
            Set<String> existingMobs = parentScreen.getPreviewBiomeBans().get(biomeId);
            if (existingMobs == null) {
                existingMobs = new HashSet<>();
                existingMobs.add(mobId);
                parentScreen.getPreviewBiomeBans().put(biomeId, existingMobs);
            } else {
                existingMobs.add(mobId);
            }
        }

        // Biomes left with no banned mobs are removed from the map entirely.
        parentScreen.getPreviewBiomeBans().entrySet().removeIf(entry -> entry.getValue().isEmpty());
        Minecraft.getInstance().setScreenAndShow(parentScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);

        // Shows selected count against the size of availableBiomes, drawn beside the bottom
        // navigation buttons.
        Component count = Component.translatable("screen.easy_mob_spawn_control.biome_select_count", selectedBiomes.size(), availableBiomes.size());
        graphics.text(this.font, count, 80 + 30, this.height - 19, 0xFFA0A0A0);
    }

    /**
     * Called from a row's checkbox. It updates only the set and the toggle label; rows are not
     * rebuilt, so a row keeps its position until the next refresh.
     */
    public void onBiomeSelected(BiomeEntry biome, boolean selected) {
        if (selected) {
            selectedBiomes.add(biome.id);
        } else {
            selectedBiomes.remove(biome.id);
        }
        updateSelectVisibleButton();
    }

    // Переопределяем список биомов
    private class BiomeListWidget extends ObjectSelectionList<BiomeListWidget.BiomeEntryWidget> {
        public BiomeListWidget(BiomeBanSelectScreen screen) {
            // The list starts at y 48 under the search row, leaves 37 px at the bottom for the
            // buttons, and uses rows 25 px tall.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 25);
        }

        public int getRowWidth() {
            return 280;
        }

        @Override
        protected int scrollBarX() {
            // Moves the scroll bar 15 px left of its default position.
            return super.scrollBarX() - 15;
        }

        /**
         * This empty override and the one below suppress the default list background and
         * separators.
         */
        protected void extractListBackground(GuiGraphicsExtractor context) {
        }

        protected void extractListSeparators(GuiGraphicsExtractor context) {
        }

        public void refresh(List<BiomeEntry> biomes) {
            // Rebuilds all rows from scratch, so rows never carry state between refreshes.
            this.clearEntries();

            for (BiomeEntry biome : biomes) {
                this.addEntry(new BiomeEntryWidget(biome));
            }
        }

        // Entry виджет для каждого биома
        private class BiomeEntryWidget extends ObjectSelectionList.Entry<BiomeEntryWidget> {
            private final BiomeEntry biome;
            /**
             * Rebuilt on every frame at the row's current position so it follows scrolling.
             * mouseClicked uses the most recently drawn instance and sees null until the row is
             * first drawn.
             */
            private Checkbox checkbox;

            public BiomeEntryWidget(BiomeEntry biome) {
                this.biome = biome;
            }

            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.text(BiomeBanSelectScreen.this.font, biome.displayName, getX() + 5, getY() + 2, 0xFFFFFFFF);
                graphics.text(BiomeBanSelectScreen.this.font, biome.id, getX() + 5, getY() + 12, 0xFFA0A0A0);

                // Sits 35 px in from the row's right edge. Its initial state comes from the entry,
                // which the callback keeps in step with the screen's set.
                checkbox = Checkbox.builder(Component.empty(), BiomeBanSelectScreen.this.font).pos(getX() + getWidth() - 35, getY() + 2).selected(biome.isSelected).onValueChange((box, selected) -> {
                    biome.isSelected = selected;
                    BiomeBanSelectScreen.this.onBiomeSelected(biome, selected);
                }).build();

                checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                // Forwards the click as a new event to the checkbox. Clicks elsewhere on the row
                // return false and do not toggle anything.
                if (checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false)) {
                    return true;
                }

                return false;
            }

            public Component getNarration() {
                return Component.literal(biome.displayName);
            }
        }
    }

    // Класс для хранения информации о биоме
    public static class BiomeEntry {
        public final String displayName;
        public final String id;
        /**
         * Mutable so a checkbox toggle is remembered when the checkbox is recreated on the next
         * frame, until the list is rebuilt.
         */
        public boolean isSelected;

        public BiomeEntry(String displayName, String id, boolean isSelected) {
            this.displayName = displayName;
            this.id = id;
            this.isSelected = isSelected;
        }
    }
}

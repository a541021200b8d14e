/*
 * Edits one mob's cap rule, either the rule for all dimensions or a per-dimension rule picked in
 * the dimension scroll panel. The constructor copies targetAll and targetDims into working maps,
 * and changes stay there until the back button runs apply, which commits the current form and
 * overwrites the target maps. Form state lives in enabled, percent, global and valueText:
 * loadFields fills them from the working maps for currentDimension, and commitFields writes them
 * back. Toggle buttons, dimension switches and setAvailableDimensions call rebuildWidgets, whose
 * init rebuilds every widget from those fields, so they survive each rebuild. When a connection
 * exists the constructor also sends DimensionsListRequest.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.MobCapStorage;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.HorizontalButtonScrollPanel;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class MobCapScreen extends Screen {
    @Nullable
    private final Screen parent;
    private final String mobId;
    /**
     * Caller's maps keyed by mob id, written only in apply.
     */
    private final Map<String, MobCapStorage.MobCapRule> targetAll;
    private final Map<String, Map<String, MobCapStorage.MobCapRule>> targetDims;
    private final Map<String, MobCapStorage.MobCapRule> workingAll = new HashMap<>();
    /**
     * Inner maps are per-dimension copies made in the constructor, so edits never reach the
     * caller's inner maps before apply.
     */
    private final Map<String, Map<String, MobCapStorage.MobCapRule>> workingDims = new HashMap<>();

    private final List<LabelEntry> labels = new ArrayList<>();
    @Nullable
    private String currentDimension = null;
    /**
     * Seeded with three dimension ids, then extended by loadAvailableDimensions and replaced by
     * setAvailableDimensions.
     */
    private List<String> availableDimensions = new ArrayList<>(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"));
    private HorizontalButtonScrollPanel dimSelector;
    private int titleY;
    private boolean enabled, percent, global;
    private String valueText;

    public MobCapScreen(@Nullable Screen parent, String mobId, Map<String, MobCapStorage.MobCapRule> targetAll,
                        Map<String, Map<String, MobCapStorage.MobCapRule>> targetDims) {
        super(Component.translatable("screen.easy_mob_spawn_control.mob_cap"));
        this.parent = parent;
        this.mobId = mobId;
        this.targetAll = targetAll;
        this.targetDims = targetDims;
        this.workingAll.putAll(targetAll);
        targetDims.forEach((dim, map) -> workingDims.put(dim, new HashMap<>(map)));
        loadAvailableDimensions();
        loadFields();
        
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPlayNetworking.send(new io.github.valtetor.easymobspawncontrol.network.DimensionsListRequest());
        }
    }

    private void loadAvailableDimensions() {
        var mc = Minecraft.getInstance();
        // In singleplayer every level of the integrated server is added; below, dimensions that
        // already have rules are added too so they stay selectable.
        if (mc.level != null && mc.hasSingleplayerServer()) {
            for (var level : mc.getSingleplayerServer().getAllLevels()) {
                String dimensionId = level.dimension().identifier().toString();
                if (!availableDimensions.contains(dimensionId)) {
                    availableDimensions.add(dimensionId);
                }
            }
        }
        for (String dim : workingDims.keySet()) {
            if (!availableDimensions.contains(dim)) {
                availableDimensions.add(dim);
            }
        }
        // Sorting fixes the button order in the selector.
        Collections.sort(availableDimensions);
    }

    /**
     * Unlike loadAvailableDimensions, the given list is used as is: not sorted, and dimensions
     * that only have rules are not added.
     */
    public void setAvailableDimensions(List<String> dimensions) {
        this.availableDimensions = new ArrayList<>(dimensions);
        this.rebuildWidgets();
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on each rebuild, so old labels are cleared to avoid drawing duplicates.
        labels.clear();
        int left = width / 2 - 130;
        int rowGap = 26;
        // The form starts 72 pixels above centre with rows 26 apart, and the title sits 24 pixels
        // above the first row.
        int y = height / 2 - 72;
        titleY = height / 2 - 96;

        Checkbox enabledBox = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.mob_cap_enabled"), font)
                .pos(left, y)
                .selected(enabled)
                .onValueChange((checkbox, selected) -> enabled = selected)
                .build();
        tooltip(enabledBox, "mob_cap_enabled");
        addRenderableWidget(enabledBox);
        y += rowGap;

        addLabel(left, y, Component.translatable("gui.easy_mob_spawn_control.mob_cap_mode"));
        Button percentButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.mob_cap_percent"), b -> {
            percent = true;
            rebuildWidgets();
        }).bounds(left + 105, y, 75, 20).build();
        // The button for the current mode is disabled, so each pair works as a two-way choice;
        // scope below uses the same scheme.
        percentButton.active = !percent;
        tooltip(percentButton, "mob_cap_percent");
        addRenderableWidget(percentButton);
        Button exactButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.mob_cap_exact"), b -> {
            percent = false;
            rebuildWidgets();
        }).bounds(left + 185, y, 75, 20).build();
        exactButton.active = percent;
        tooltip(exactButton, "mob_cap_exact");
        addRenderableWidget(exactButton);
        y += rowGap;

        addLabel(left, y, Component.translatable("gui.easy_mob_spawn_control.mob_cap_value"));
        EditBox valueField = new FilteredEditBox(font, left + 105, y, 155, 20, Component.empty(),
                text -> text.isEmpty() || text.matches("\\d{0,7}(\\.\\d{0,3})?"));
        valueField.setValue(valueText == null ? "" : valueText);
        // Keeping valueText in step with typing lets a rebuild or commitFields see the latest
        // text.
        valueField.setResponder(text -> valueText = text);
        tooltip(valueField, "mob_cap_value");
        addRenderableWidget(valueField);
        y += rowGap;

        addLabel(left, y, Component.translatable("gui.easy_mob_spawn_control.mob_cap_scope"));
        Button localButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.mob_cap_local"), b -> {
            global = false;
            rebuildWidgets();
        }).bounds(left + 105, y, 75, 20).build();
        localButton.active = global;
        tooltip(localButton, "mob_cap_local");
        addRenderableWidget(localButton);
        Button globalButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.mob_cap_global"), b -> {
            global = true;
            rebuildWidgets();
        }).bounds(left + 185, y, 75, 20).build();
        globalButton.active = !global;
        tooltip(globalButton, "mob_cap_global");
        addRenderableWidget(globalButton);
        y += rowGap + 6;

        addRenderableWidget(NavButton.back(width / 2 - 50, y, 100, 20, b -> {
            // Committing before leaving is what writes the edits into the caller's maps.
            apply();
            Minecraft.getInstance().setScreenAndShow(parent);
        }));
        buildDimensionSelector();
    }

    private void buildDimensionSelector() {
        dimSelector = new HorizontalButtonScrollPanel(minecraft, width - 20, 10, height - 50);
        Button allButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.global"), b -> switchDimension(null))
                .width(70)
                .build();
        tooltip(allButton, "mob_cap_dimension");
        dimSelector.addButton(allButton);
        // The button for the shown scope is disabled: the global button when currentDimension is
        // null, otherwise the matching dimension button.
        if (currentDimension == null) allButton.active = false;
        for (String dim : availableDimensions) {
            Button dimButton = Button.builder(Component.literal(dim), b -> switchDimension(dim))
                    .width(120)
                    .build();
            dimSelector.addButton(dimButton);
            if (currentDimension != null && currentDimension.equals(dim)) {
                allButton.active = true;
                dimButton.active = false;
            }
        }
        addRenderableWidget(dimSelector);
    }

    private static void tooltip(net.minecraft.client.gui.components.AbstractWidget widget, String key) {
        widget.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip." + key)));
    }

    private void switchDimension(@Nullable String dimension) {
        // Commit first so edits to the old dimension are kept in the working maps, then load the
        // new dimension's values.
        commitFields();
        currentDimension = dimension;
        loadFields();
        rebuildWidgets();
    }

    /**
     * Falls back from the dimension's rule to the all-dimensions rule to MobCapRule.DEFAULT, so a
     * dimension without its own rule shows the global values; committing there while enabled
     * stores them as a new dimension rule.
     */
    private void loadFields() {
        MobCapStorage.MobCapRule rule;
        if (currentDimension == null) {
            rule = workingAll.get(mobId);
        } else {
            Map<String, MobCapStorage.MobCapRule> map = workingDims.get(currentDimension);
            rule = map != null ? map.get(mobId) : null;
            if (rule == null) {
                rule = workingAll.get(mobId);
            }
        }
        if (rule == null) rule = MobCapStorage.MobCapRule.DEFAULT;
        enabled = rule.enabled();
        percent = rule.percent();
        global = rule.global();
        valueText = formatValue(rule.value());
    }

    private void commitFields() {
        double value = parseValue();
        // A disabled form stores no rule; it removes the entry, so the next load for that
        // dimension falls back to the global rule.
        MobCapStorage.MobCapRule rule = enabled ? new MobCapStorage.MobCapRule(true, percent, value, global) : null;
        if (currentDimension == null) {
            if (rule != null) workingAll.put(mobId, rule);
            else workingAll.remove(mobId);
        } else {
            Map<String, MobCapStorage.MobCapRule> map = workingDims.computeIfAbsent(currentDimension, k -> new HashMap<>());
            if (rule != null) map.put(mobId, rule);
            else map.remove(mobId);
            // Empty dimension maps are dropped, so workingDims only keeps dimensions that have
            // rules.
            if (map.isEmpty()) workingDims.remove(currentDimension);
        }
    }

    private void apply() {
        commitFields();
        // The target maps are cleared and refilled rather than replaced, so the caller sees the
        // result through the same map objects.
        targetAll.clear();
        targetAll.putAll(workingAll);
        targetDims.clear();
        workingDims.forEach((dim, map) -> targetDims.put(dim, new HashMap<>(map)));
    }

    private double parseValue() {
        try {
            // Blank or malformed text such as "." throws NumberFormatException and falls back to
            // 1.0.
            return Double.parseDouble(valueText.trim());
        } catch (Exception e) {
            return 1.0;
        }
    }

    private static String formatValue(double value) {
        // Whole numbers drop the fraction: 5.0 becomes "5", while 2.5 stays "2.5".
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.valueOf(value);
    }

    private void addLabel(int x, int y, Component text) {
        // The 6-pixel offset lines the text up with the middle of the 20-pixel widgets on the same
        // row.
        labels.add(new LabelEntry(text, x, y + 6));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, titleY, 0xFFFFFFFF);
        
        for (LabelEntry label : labels) {
            // Labels are drawn after super, without shadow, at positions recorded during init.
            graphics.text(this.font, label.text(), label.x(), label.y(), 0xFFFFFFFF, false);
        }
    }

    private record LabelEntry(Component text, int x, int y) {
    }
}

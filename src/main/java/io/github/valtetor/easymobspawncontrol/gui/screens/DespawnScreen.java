/*
 * Edits the despawn rule of one mob inside a map that the caller passes in and shares. The
 * constructor copies that mob's rule, or DespawnRule.DEFAULT when the mob has none, into six
 * mutable fields. init builds one checkbox or number field per value, and each widget's callback
 * writes straight back to its field. The map changes only when the back button runs apply and then
 * shows the parent screen. Labels for the two number fields are kept in a list and drawn every
 * frame.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.DespawnStorage;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Screen for configuring despawn settings of a specific mob.
 */
public class DespawnScreen extends Screen {

    @Nullable
    private final Screen parent;
    private final String mobId;
    /**
     * The caller's own map, not a copy. apply writes into it, so the caller sees the edit once the
     * back button is pressed.
     */
    private final Map<String, DespawnStorage.DespawnRule> despawnMap;

    private final List<LabelEntry> labels = new ArrayList<>();

    /**
     * These fields are the working copy of the rule. init reads them to seed the widgets, so edits
     * survive a resize that rebuilds the widgets.
     */
    private boolean enabled;
    private int minRange;
    private int idleSeconds;
    private boolean keepTagged;
    private boolean keepWithItems;
    private boolean keepVisible;

    public DespawnScreen(@Nullable Screen parent, String mobId, Map<String, DespawnStorage.DespawnRule> despawnMap) {
        super(Component.translatable("screen.easy_mob_spawn_control.despawn"));
        this.parent = parent;
        this.mobId = mobId;
        this.despawnMap = despawnMap;
        // A mob with no entry starts from DEFAULT. After apply removes a disabled mob, it opens
        // with the default values again.
        DespawnStorage.DespawnRule rule = despawnMap.getOrDefault(mobId, DespawnStorage.DespawnRule.DEFAULT);
        this.enabled = rule.enabled();
        this.minRange = rule.minRange();
        this.idleSeconds = rule.idleSeconds();
        this.keepTagged = rule.keepTagged();
        this.keepWithItems = rule.keepWithItems();
        this.keepVisible = rule.keepVisible();
    }

    @Override
    protected void init() {
        super.init();
        // Clearing is needed because init runs again on every resize. Without it, the labels would
        // pile up as duplicates.
        labels.clear();

        // Each row spans 200 pixels from left: a 115-pixel label column, then an 85-pixel field.
        // At width 400, left is 90 and the fields run from 205 to 290.
        int left = this.width / 2 - 110;
        int labelWidth = 115;
        int fieldWidth = 85;
        int rowGap = 24;
        // Rows sit 24 apart starting at height/2 - 72. The last row adds 8 more, which puts the
        // back button at height/2 + 80, with the title at height/2 - 96.
        int y = this.height / 2 - 72;

        Checkbox enabledBox = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.despawn_enabled"), this.font)
                .pos(left, y).selected(this.enabled).onValueChange((cb, v) -> this.enabled = v).build();
        tooltip(enabledBox, "despawn_enabled");
        this.addRenderableWidget(enabledBox);
        y += rowGap;

        addLabel(left, y, Component.translatable("gui.easy_mob_spawn_control.despawn_min_range"));
        EditBox minRangeField = new EditBox(this.font, left + labelWidth, y, fieldWidth, 20, Component.empty());
        minRangeField.setValue(String.valueOf(minRange));
        minRangeField.setResponder(text -> {
            // The text is trimmed and parsed, and negative numbers are clamped to 0. Text that
            // does not parse (empty, letters, or beyond the int range) keeps the last good value.
            // For example, typing "-5" stores 0 while the box still shows "-5".
            try { minRange = Math.max(0, Integer.parseInt(text.trim())); } catch (NumberFormatException ignored) {}
        });
        tooltip(minRangeField, "despawn_min_range");
        this.addRenderableWidget(minRangeField);
        y += rowGap;

        addLabel(left, y, Component.translatable("gui.easy_mob_spawn_control.despawn_idle_time"));
        EditBox idleField = new EditBox(this.font, left + labelWidth, y, fieldWidth, 20, Component.empty());
        idleField.setValue(String.valueOf(idleSeconds));
        idleField.setResponder(text -> {
            try { idleSeconds = Math.max(0, Integer.parseInt(text.trim())); } catch (NumberFormatException ignored) {}
        });
        tooltip(idleField, "despawn_idle_time");
        this.addRenderableWidget(idleField);
        y += rowGap;

        Checkbox keepTaggedBox = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.despawn_keep_tagged"), this.font)
                .pos(left, y).selected(this.keepTagged).onValueChange((cb, v) -> this.keepTagged = v).build();
        tooltip(keepTaggedBox, "despawn_keep_tagged");
        this.addRenderableWidget(keepTaggedBox);
        y += rowGap;

        Checkbox keepItemsBox = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.despawn_keep_items"), this.font)
                .pos(left, y).selected(this.keepWithItems).onValueChange((cb, v) -> this.keepWithItems = v).build();
        tooltip(keepItemsBox, "despawn_keep_items");
        this.addRenderableWidget(keepItemsBox);
        y += rowGap;

        Checkbox keepVisibleBox = Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.despawn_keep_visible"), this.font)
                .pos(left, y).selected(this.keepVisible).onValueChange((cb, v) -> this.keepVisible = v).build();
        tooltip(keepVisibleBox, "despawn_keep_visible");
        this.addRenderableWidget(keepVisibleBox);
        y += rowGap + 8;

        // apply is called only here, so this button is the one path in this code that commits
        // edits to the map.
        this.addRenderableWidget(NavButton.back(this.width / 2 - 50, y, 100, 20, b -> {
            apply();
            Minecraft.getInstance().setScreenAndShow(parent);
        }));
    }

    private static void tooltip(AbstractWidget widget, String key) {
        // The widget key is appended to the shared "easy_mob_spawn_control.tooltip." prefix to
        // form the translation key.
        widget.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip." + key)));
    }

    private void addLabel(int x, int y, Component text) {
        // Moving the text down 6 pixels centres it beside the 20-pixel-high field on the same row.
        labels.add(new LabelEntry(text, x, y + 6));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 96, -1);
        for (LabelEntry label : labels) {
            // A colour of -1 is 0xFFFFFFFF, which is opaque white.
            graphics.text(this.font, label.text, label.x, label.y, -1, false);
        }
    }

    private void apply() {
        // A disabled mob is removed rather than stored with enabled=false. As a result, its range,
        // idle time and keep flags are dropped.
        if (enabled) {
            despawnMap.put(mobId, new DespawnStorage.DespawnRule(
                    true, minRange, idleSeconds, keepTagged, keepWithItems, keepVisible));
        } else {
            despawnMap.remove(mobId);
        }
    }

    private record LabelEntry(Component text, int x, int y) {}
}

/*
 * Lists the spawn rules held in the control screen's preview map, narrowed by a search box and,
 * for an entity id, by whether each rule applies to that mob, and lets the user create, edit,
 * delete or assign the highlighted rule. With no callback the screen only browses; with one it
 * runs as a selection session where ticked rules are handed to onConfirm when going back, and for
 * "structure_spawn" a per-row Select button picks exactly one rule and confirms at once. Two
 * separate states drive the rows: selectedRuleId is the highlighted row that enables the edit,
 * delete and assign buttons, while selectedRules is the set of ticked ids. Edit screens report
 * back through afterEdit, afterRename and markCreated, and rules created during a session are
 * deleted again on cancel.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;

/**
 * Для мобов — список правил с чекбоксами для привязки.
 * Для структур — те же правила, но выбирается одно правило кнопкой.
 */
public class SpawnRulesScreen extends Screen {
    /**
     * Source of the preview rules and assignments; deletions also go through it.
     */
    private final SpawnControlScreen spawnControlScreen;
    /**
     * Screen shown again on back, cancel and close.
     */
    private final Screen parent;
    private final String mobId;
    /**
     * True only through the constructors that take a callback; it enables row checkboxes or Select
     * buttons and the cancel button.
     */
    private final boolean selectionMode;
    private final Consumer<Set<String>> onConfirm;
    /**
     * Fetched once in the constructor and read on every refresh and row draw.
     */
    private final Map<String, io.github.valtetor.easymobspawncontrol.Storage.SpawnRule> previewRules;
    /**
     * Ticked rule ids; insertion order is kept.
     */
    private final Set<String> selectedRules = new java.util.LinkedHashSet<>();
    /**
     * Ids of rules made during a selection session, so cancelling can remove them.
     */
    private final Set<String> createdRules = new java.util.LinkedHashSet<>();
    private EditBox searchBox;
    private Button backButton;
    private Button confirmButton;
    private Button newButton;
    private Button editButton;
    private Button deleteButton;
    private Button assignButton;
    private RulesScrollPanel rulesPanel;
    /**
     * Highlighted row id; null keeps edit, delete and assign disabled.
     */
    private String selectedRuleId = null;
    /**
     * Minecraft calls init again each time the screen is shown or resized, so this guard limits
     * the assignment sync to the first call and keeps ticks made later in the session.
     */
    private boolean firstInit = true;

    /**
     * Browse mode: no mob, no callback, and the control screen is the parent.
     */
    public SpawnRulesScreen(@NotNull SpawnControlScreen spawnControlScreen) {
        this(spawnControlScreen, spawnControlScreen, null, false, Set.of(), null);
    }

    public SpawnRulesScreen(@NotNull SpawnControlScreen spawnControlScreen, String mobId, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        this(spawnControlScreen, spawnControlScreen, mobId, true, initiallySelected, onConfirm);
    }

    public SpawnRulesScreen(@NotNull SpawnControlScreen spawnControlScreen, Screen parent, String mobId, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        this(spawnControlScreen, parent, mobId, true, initiallySelected, onConfirm);
    }

    private SpawnRulesScreen(@NotNull SpawnControlScreen spawnControlScreen, Screen parent, String mobId, boolean selectionMode, Set<String> initiallySelected, Consumer<Set<String>> onConfirm) {
        super(mobId == null
                ? Component.translatable("screen.easy_mob_spawn_control.spawn_rules")
                : Component.translatable("screen.easy_mob_spawn_control.spawn_rules_for", mobId));
        this.spawnControlScreen = spawnControlScreen;
        this.parent = parent;
        this.mobId = mobId;
        this.selectionMode = selectionMode;
        this.onConfirm = onConfirm;
        this.previewRules = spawnControlScreen.getPreviewSpawnRules();
        // Initial ids that are not keys of the preview map are dropped.
        this.selectedRules.addAll(initiallySelected.stream()
                .filter(previewRules::containsKey).toList());
    }

    @Override
    protected void init() {
        super.init();
        if (firstInit) {
            // For a mob, the ticks are replaced by that mob's current assignments, so the
            // initiallySelected argument only counts for "structure_spawn" or a null mob.
            if (mobId != null && !mobId.equals("structure_spawn")) {
                // Sync with current assignments for mob
                selectedRules.clear();
                selectedRules.addAll(spawnControlScreen.getPreviewSpawnRuleAssignments()
                        .getOrDefault(mobId, java.util.Set.of()));
            }
            firstInit = false;
        }

        searchBox = new EditBox(this.font, 15, 22, 180, 20,
                Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        // Every keystroke rebuilds the list, which also scrolls it back to the top.
        searchBox.setResponder(text -> {
            if (rulesPanel != null) rulesPanel.refresh();
        });
        this.addRenderableWidget(searchBox);

        rulesPanel = new RulesScrollPanel(
                Minecraft.getInstance(),
                this.width,
                this.height - 85,
                48);
        this.addRenderableWidget(rulesPanel);

        // Bottom-row layout: x is advanced before each button, so New lands at 110, Edit at 205
        // and Delete at 300 (15 + 95 per step).
        int btnY = this.height - 25;
        int btnW = 90;
        int gap = 5;
        int x = 15;

        // Back confirms the ticks in selection mode; Cancel, shown only in that mode, discards
        // them.
        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> confirmAndBack()));
        if (selectionMode) {
            this.addRenderableWidget(NavButton.cancel(70, this.height - 25, b -> cancelSelection()));
        }

        x += btnW + gap;
        // Only an id that names a registered entity type is passed on as the mob for a new rule;
        // "structure_spawn" or any other id gives null.
        String presetMobId = (mobId != null && isEntityId(mobId)) ? mobId : null;
        newButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.new"),
                        b -> Minecraft.getInstance().setScreenAndShow(new SpawnRuleEditScreen(spawnControlScreen, this, null, presetMobId)))
                .bounds(x, btnY, btnW, 20).build();
        this.addRenderableWidget(newButton);

        x += btnW + gap;
        editButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.edit"),
                        b -> openEdit(selectedRuleId))
                .bounds(x, btnY, btnW, 20).build();
        this.addRenderableWidget(editButton);

        x += btnW + gap;
        deleteButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.delete"),
                        b -> deleteSelected())
                .bounds(x, btnY, btnW, 20).build();
        this.addRenderableWidget(deleteButton);

        // The assign button exists only without a mob, since it assigns one rule across many mobs.
        if (mobId == null) {
            assignButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.assign"),
                            b -> openAssignScreen())
                    .bounds(this.width - 105, btnY, 90, 20).build();
            assignButton.setTooltip(net.minecraft.client.gui.components.Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.assign_entry")));
            this.addRenderableWidget(assignButton);
        }

        // Fill the list with the current rules
        rulesPanel.refresh();

        // selectedRuleId survives re-init, so the buttons reflect the row chosen before leaving
        // for an edit screen.
        editButton.active = selectedRuleId != null;
        deleteButton.active = selectedRuleId != null;
        updateAssignButton();
    }

    private void updateAssignButton() {
        if (assignButton != null) assignButton.active = selectedRuleId != null;
    }

    /**
     * Seeds the mob picker with every mob whose assignment set holds the highlighted rule, and
     * takes the picker's result as the full new set of mobs for that rule.
     */
    private void openAssignScreen() {
        if (selectedRuleId == null) return;
        final String ruleId = selectedRuleId;
        // Compute which mobs currently have this rule
        java.util.Set<String> assignedMobs = new java.util.LinkedHashSet<>();
        for (var e : spawnControlScreen.getPreviewSpawnRuleAssignments().entrySet()) {
            if (e.getValue().contains(ruleId)) assignedMobs.add(e.getKey());
        }
        Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, assignedMobs, ruleId, selection -> {
            // Apply selection: remove ruleId from all mobs, then add to selected
            var assignments = spawnControlScreen.getPreviewSpawnRuleAssignments();
            // Removing the rule everywhere and then adding it back gives exactly the chosen set:
            // if the rule sat on zombie and skeleton and the choice is zombie and creeper,
            // skeleton loses it and creeper gains it.
            assignments.values().forEach(s -> s.remove(ruleId));
            for (String m : selection) {
                assignments.computeIfAbsent(m, k -> new java.util.LinkedHashSet<>()).add(ruleId);
            }
            // Remove empty entries
            assignments.entrySet().removeIf(e -> e.getValue().isEmpty());
            // The callback hands this screen back to the picker.
            return this;
        }));
    }

    private void confirmAndBack() {
        if (selectionMode && onConfirm != null) {
            // A copy is passed, so later changes to selectedRules do not reach the set the
            // callback received.
            onConfirm.accept(new LinkedHashSet<>(selectedRules));
        }
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    private void openEdit(String ruleId) {
        if (ruleId == null) return;
        Minecraft.getInstance().setScreenAndShow(new SpawnRuleEditScreen(spawnControlScreen, this, ruleId));
    }

    private void deleteSelected() {
        // The deleted id no longer exists, so the row selection, its tick and the buttons that act
        // on it are cleared.
        if (selectedRuleId == null) return;
        spawnControlScreen.removeSpawnRule(selectedRuleId);
        selectedRules.remove(selectedRuleId);
        selectedRuleId = null;
        editButton.active = false;
        deleteButton.active = false;
        rulesPanel.refresh();
    }

    /**
     * Highlights the edited rule and lists it first.
     */
    void afterEdit(String editedRuleId) {
        // Called after a rule has been edited
        selectedRuleId = editedRuleId;
        rulesPanel.refresh(editedRuleId);
    }

    void afterRename(String oldId, String newId) {
        selectedRuleId = newId;
        // Propagate selection to the new key so "Select" still works after rename
        if (selectedRules.remove(oldId)) selectedRules.add(newId);
        // The session-created record follows the rename too, so cancelling still deletes the rule
        // under its new id.
        if (createdRules.remove(oldId)) createdRules.add(newId);
        rulesPanel.refresh(newId);
    }

    void markCreated(String ruleId) {
        // Rules made while browsing are never recorded, so no cancel path removes them.
        if (selectionMode) createdRules.add(ruleId);
    }

    /**
     * Leaves without calling onConfirm, so the ticks of this session are dropped along with the
     * rules created in it.
     */
    private void cancelSelection() {
        // Remove rules created during this selection session
        for (String created : createdRules) spawnControlScreen.removeSpawnRule(created);
        createdRules.clear();
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    @Override
    public void onClose() {
        // Escape in selection mode behaves like Cancel.
        if (selectionMode) cancelSelection();
        else Minecraft.getInstance().setScreenAndShow(parent);
    }

    void selectRule(String ruleId) {
        // Ignored outside selection mode.
        if (selectionMode) selectedRules.add(ruleId);
    }

    private List<String> visibleRuleIds() {
        // The query is trimmed and lowercased with the root locale; empty text matches every rule.
        String q = searchBox.getValue().trim().toLowerCase(java.util.Locale.ROOT);
        // Ids are sorted case-insensitively, other mobs' rules are dropped, and a rule is kept if
        // the query occurs in its id, its biome label or its description, so typing "desert" also
        // finds rules whose biome list shows a desert biome.
        return previewRules.keySet().stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .filter(id -> !isOtherMobEntry(id))
                .filter(id -> {
                    if (q.isEmpty()) return true;
                    var rule = previewRules.get(id);
                    return id.toLowerCase(java.util.Locale.ROOT).contains(q)
                            || previewBiomeLabel(rule).toLowerCase(java.util.Locale.ROOT).contains(q)
                            || describeRule(rule).toLowerCase(java.util.Locale.ROOT).contains(q);
                })
                .collect(Collectors.toList());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The title is drawn after the widgets, centred at y 8.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
    }

    /**
     * Scrolling list of rule rows, each 38 pixels high.
     */
    private final class RulesScrollPanel extends ObjectSelectionList<RulesScrollPanel.RuleEntry> {
        public RulesScrollPanel(Minecraft client, int width, int height, int yStart) {
            super(client, width, height, yStart, 38);
        }

        /**
         * Left empty so the default list background is not drawn.
         */
        @Override
        protected void extractListBackground(GuiGraphicsExtractor graphics) {
        }

        /**
         * Left empty so no separator lines are drawn.
         */
        @Override
        protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        }

        @Override
        public int getRowWidth() {
            return this.width;
        }

        @Override
        protected int scrollBarX() {
            // Scroll bar sits 10 pixels in from the right edge.
            return this.width - 10;
        }

        /**
         * Rows are rebuilt from scratch, so any per-row state that must last is kept in the
         * screen's sets rather than in the entries.
         */
        public void refresh() {
            this.clearEntries();
            this.setScrollAmount(0);
            for (String id : visibleRuleIds()) {
                this.addEntry(new RuleEntry(this, id));
            }
        }

        /**
         * The id newValue is listed first and the rest follow. For example, after editing
         * "zombie_rule", it comes before "my_zombie_rule" and the others.
         */
        public void refresh(String newValue) {
            this.clearEntries();
            this.setScrollAmount(0);
            // When newValue is null or filtered out, nothing is pinned and the order matches
            // refresh().
            for (String id : visibleRuleIds())  {
                if (id.equals(newValue)) this.addEntry(new RuleEntry(this, id));
            }
            for (String id : visibleRuleIds())  {
                if (!id.equals(newValue)) this.addEntry(new RuleEntry(this, id));
            }
        }

        /**
         * One row: id, biome label and description, plus a checkbox or Select button in selection
         * mode; these widgets are rebuilt on every draw from the screen's sets.
         */
        private class RuleEntry extends ObjectSelectionList.Entry<RuleEntry> {
            private final RulesScrollPanel list;
            private final String ruleId;
            private Checkbox checkbox;
            private Button selectButton;

            public RuleEntry(RulesScrollPanel list, String ruleId) {
                this.list = list;
                this.ruleId = ruleId;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                var rule = previewRules.get(ruleId);
                // Highlight and tick are independent: a row can be highlighted without being
                // ticked and the reverse.
                boolean selected = selectedRuleId != null && selectedRuleId.equals(ruleId);
                boolean checked = selectedRules.contains(ruleId);

                if (selected) {
                    // The highlight covers the row width minus 4 pixels and the full 38-pixel
                    // height.
                    graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth() - 4, this.getY() + 38, 0x70408071);
                }

                graphics.text(font, Component.literal(ruleId),
                        this.getX() + 5, this.getY() + 4, selected ? 0xFFFFFF00 : 0xFFFFFFFF);
                graphics.text(font, Component.literal(previewBiomeLabel(rule)),
                        this.getX() + 5, this.getY() + 15, 0xFFA0A0A0);
                graphics.text(font, Component.literal(describeRule(rule)),
                        this.getX() + 5, this.getY() + 24, 0xFFA0A0A0);

                if (selectionMode) {
                    // For "structure_spawn" the Select button replaces all ticks with this one
                    // rule and confirms immediately.
                    if ("structure_spawn".equals(mobId)) {
                        selectButton = Button.builder(
                                        Component.translatable("gui.easy_mob_spawn_control.select"),
                                        b -> {
                                            selectedRules.clear();
                                            selectedRules.add(ruleId);
                                            confirmAndBack();
                                        })
                                .bounds(getX() + getWidth() - 80, getY() + 9, 70, 18)
                                .build();
                        selectButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
                    } else {
                        // The checkbox takes its state from selectedRules each frame and writes
                        // changes back there, so the next frame's checkbox shows the new value.
                        checkbox = Checkbox.builder(net.minecraft.network.chat.Component.empty(), SpawnRulesScreen.this.font)
                                .pos(this.getX() + this.getWidth() - 50, this.getY() + 8)
                                .selected(checked)
                                .onValueChange((b, v) -> {
                                    if (v) selectedRules.add(ruleId);
                                    else selectedRules.remove(ruleId);
                                })
                                .build();
                        checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                    }
                }
            }

            @Override
            public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();
                // Clicks go first to the widgets built on the last draw, with a fresh event using
                // modifiers 0; a click they consume does not highlight the row.
                if (selectButton != null) {
                    if (selectButton.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false))
                        return true;
                }
                if (checkbox != null) {
                    if (checkbox.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), false))
                        return true;
                }
                // Any other click on the row highlights it and enables the buttons that act on it.
                SpawnRulesScreen.this.selectedRuleId = ruleId;
                editButton.active = true;
                deleteButton.active = true;
                SpawnRulesScreen.this.updateAssignButton();
                return true;
            }

            @Override
            public net.minecraft.network.chat.Component getNarration() {
                return Component.literal(ruleId);
            }
        }
    }

    /** Hides rules that don't apply to the current mob, unless they are already assigned to it. */
    private boolean isOtherMobEntry(String id) {
        // The filter only applies when the mob is a registered entity; for null or
        // "structure_spawn" every rule is shown.
        if (mobId != null && isEntityId(mobId)) {
            java.util.Set<String> assigned = spawnControlScreen.getPreviewSpawnRuleAssignments().get(mobId);
            if (assigned != null && assigned.contains(id)) return false;
            var rule = previewRules.get(id);
            // An id missing from the preview map stays visible.
            return rule != null && !rule.appliesToMob(mobId);
        }
        return false;
    }

    private static boolean isEntityId(String id) {
        // tryParse returns null for an unparsable id, and the entity registry lookup then decides
        // whether the id names an entity type.
        Identifier rl = Identifier.tryParse(id);
        return rl != null && net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(rl).isPresent();
    }

    private String previewBiomeLabel(io.github.valtetor.easymobspawncontrol.Storage.SpawnRule rule) {
        // A null rule or a null or empty biome set reads as the translated all-biomes text.
        if (rule == null || rule.biomeIds == null || rule.biomeIds.isEmpty()) {
            return Component.translatable("gui.easy_mob_spawn_control.all_biomes").getString();
        }
        // Biomes are sorted, the first two shown, and the rest counted: {d, a, c, b} gives "a, b
        // +2".
        java.util.List<String> ids = rule.biomeIds.stream().sorted().toList();
        int shown = Math.min(2, ids.size());
        String base = String.join(", ", ids.subList(0, shown));
        if (ids.size() > 2) {
            base += " +" + (ids.size() - 2);
        }
        return base;
    }

    private String describeRule(io.github.valtetor.easymobspawncontrol.Storage.SpawnRule rule) {
        if (rule == null) return "";
        String any = Component.translatable("easy_mob_spawn_control.any").getString();
        java.util.List<String> parts = new java.util.ArrayList<>();
        parts.add(io.github.valtetor.easymobspawncontrol.gui.MobAvailability.describe(rule.availability));
        // A missing bound falls back to the full range, so minLight null with maxLight 7 reads
        // "light=0-7"; only when both are null is the translated "any" used.
        parts.add("light=" + ((rule.minLight == null && rule.maxLight == null)
                ? any
                : ((rule.minLight == null ? 0 : rule.minLight) + "-" + (rule.maxLight == null ? 15 : rule.maxLight))));
        // Same scheme for time of day, with 0 and 23999 as the fallback ends.
        parts.add("daytime=" + ((rule.dayFrom == null && rule.dayTo == null)
                ? any
                : ((rule.dayFrom == null ? 0 : rule.dayFrom) + "-" + (rule.dayTo == null ? 23999 : rule.dayTo))));
        // Blocks show the first two in set order, not sorted, plus a count of the rest.
        parts.add("block=" + ((rule.blockIds == null || rule.blockIds.isEmpty())
                ? any
                : rule.blockIds.stream().limit(2).collect(java.util.stream.Collectors.joining(", "))
                + (rule.blockIds.size() > 2 ? " +" + (rule.blockIds.size() - 2) : "")));
        // strict appears only when true.
        if (rule.strict) {
            parts.add("strict=true");
        }
        return String.join(", ", parts);
    }
}

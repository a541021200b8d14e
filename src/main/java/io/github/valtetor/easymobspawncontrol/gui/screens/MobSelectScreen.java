/*
 * Lets the player pick living entity types by registry id from a searchable, scrollable checklist,
 * then passes the chosen ids to a callback that returns the next screen. The constructor copies
 * every living entity type from the registry into availableMobs, sorted by display name. In init,
 * each search edit or mode toggle calls refreshMobList, which filters the types, sorts selected
 * ones first and rebuilds the list rows. Row clicks and checkboxes both go through toggleMob,
 * which changes the shared selectedMobs set and enforces maxSelectAmount. With a limit of one,
 * choosing a row confirms at once, and back returns to the parent without calling onConfirm.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.EntityUtil;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.SelectScreenHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class MobSelectScreen extends Screen {
    private final Screen parentScreen;
    /**
     * Adds to selectedMobs are refused once it holds this many ids. A value of 1 switches to
     * single-pick mode, which has no checkboxes, no select-visible button and no counter; the
     * shorter constructor passes Integer.MAX_VALUE for no practical limit.
     */
    private final int maxSelectAmount;
    private final Function<List<String>, Screen> onConfirm;
    /**
     * LinkedHashSet rules out duplicates and keeps insertion order, which is the order of the list
     * handed to onConfirm.
     */
    private final Set<String> selectedMobs = new LinkedHashSet<>();
    private final List<MobChoice> availableMobs = new ArrayList<>();
    private MobListWidget mobList;
    private EditBox searchBox;
    private Button searchModeButton;
    private Button selectVisibleButton;
    private SearchMode searchMode = SearchMode.ALL;
    /**
     * Number of entries matching the current filter, recorded on each refresh and drawn next to
     * the selected count.
     */
    private int visibleCount;

    public enum SearchMode {
        ALL,
        MOD
    }
    
    public MobSelectScreen(Screen parentScreen, Set<String> selectedMobs, @Nullable String targetLabel, Function<List<String>, Screen> onConfirm) {
        this(parentScreen, Integer.MAX_VALUE, selectedMobs, targetLabel, onConfirm);
    }

    public MobSelectScreen(Screen parentScreen, int maxSelectAmount, Set<String> selectedMobs, @Nullable String targetLabel, Function<List<String>, Screen> onConfirm) {
        super(targetLabel == null ? Component.translatable("screen.easy_mob_spawn_control.mob_select") : Component.translatable("screen.easy_mob_spawn_control.mob_select_target", targetLabel));
        this.parentScreen = parentScreen;
        this.maxSelectAmount = maxSelectAmount;
        this.onConfirm = onConfirm;

        // A null set starts the screen with nothing selected; the given ids are copied, so later
        // toggles leave the caller's set untouched.
        if (selectedMobs != null) this.selectedMobs.addAll(selectedMobs);

        loadAvailableMobs();
    }

    private void loadAvailableMobs() {
        availableMobs.clear();

        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!EntityUtil.isLivingEntity(type)) continue;

            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (key == null) continue;

            // id is the full namespaced key, namespace is its prefix, and name is the translated
            // description used for display, search and sorting.
            availableMobs.add(new MobChoice(key.toString(), key.getNamespace(), type.getDescription().getString()));
        }

        availableMobs.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    @Override
    protected void init() {
        super.init();

        mobList = new MobListWidget(this);
        addRenderableWidget(mobList);

        // The 240-wide box runs from center-150 to center+90, leaving a 5px gap before the 55-wide
        // mode button at center+95, so the pair spans 300px around the center.
        searchBox = new EditBox(this.font, (this.width / 2) - 150, 22, 240, 20, Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        searchBox.setResponder(text -> refreshMobList());
        addRenderableWidget(searchBox);

        searchModeButton = Button.builder(searchModeLabel(), button -> {
            // Flips between ALL and MOD, then refreshes the label, tooltip and list so they match
            // the new mode.
            searchMode = searchMode == SearchMode.ALL ? SearchMode.MOD : SearchMode.ALL;
            button.setMessage(searchModeLabel());
            button.setTooltip(Tooltip.create(searchModeTooltip()));
            refreshMobList();
        }).bounds((this.width / 2) + 95, 22, 55, 20).build();
        searchModeButton.setTooltip(Tooltip.create(searchModeTooltip()));
        addRenderableWidget(searchModeButton);

        int bottomY = this.height - 25;
        // In single-pick mode back just returns to the parent; otherwise back confirms the
        // selection and cancel discards it.
        if (maxSelectAmount == 1) {
            addRenderableWidget(NavButton.back(this.width / 2 - 50, bottomY, 100, 20, button -> Minecraft.getInstance().setScreenAndShow(parentScreen)));
        } else {
            addRenderableWidget(NavButton.back(5, bottomY, button -> confirmSelection()));

            addRenderableWidget(NavButton.cancel(70, bottomY, button -> Minecraft.getInstance().setScreenAndShow(parentScreen)));

            selectVisibleButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.select_visible"), button -> selectVisible())
                    .bounds(this.width - 105, bottomY, 90, 20).build();
            addRenderableWidget(selectVisibleButton);
        }

        // Runs last because refreshMobList needs mobList and searchBox to exist; init runs again
        // when the screen is rebuilt, but selectedMobs is a field and keeps its contents.
        refreshMobList();
    }

    private Component searchModeLabel() {
        return Component.translatable(searchMode == SearchMode.ALL ? "gui.easy_mob_spawn_control.search_mode_all" : "gui.easy_mob_spawn_control.search_mode_mod");
    }

    private Component searchModeTooltip() {
        return Component.translatable(searchMode == SearchMode.ALL ? "gui.easy_mob_spawn_control.search_mode_all_tooltip" : "gui.easy_mob_spawn_control.search_mode_mod_tooltip");
    }

    private void refreshMobList() {
        List<MobChoice> filtered = filteredMobs();

        visibleCount = filtered.size();

        // Selected entries come first, then names compare case-insensitively: with Zombie selected
        // and Bat not, Zombie is listed above Bat. Toggling later does not re-sort until the next
        // refresh.
        filtered.sort((a, b) -> {
            boolean aSelected = selectedMobs.contains(a.id);
            boolean bSelected = selectedMobs.contains(b.id);
            if (aSelected != bSelected) {
                return aSelected ? -1 : 1;
            }
            return a.name.compareToIgnoreCase(b.name);
        });

        // Jumps back to the top so a shorter filtered list is not left scrolled past its end.
        mobList.setScrollAmount(0);
        mobList.refresh(filtered);
        updateSelectVisibleButton();
    }

    private List<MobChoice> filteredMobs() {
        // Before init there is no search box, so the query is empty and every mob matches. Only
        // name is lowercased, because registry identifiers are already lowercase.
        String query = searchBox != null ? searchBox.getValue().trim().toLowerCase(Locale.ROOT) : "";
        List<MobChoice> entries = new ArrayList<>();

        for (MobChoice mob : availableMobs) {
            boolean matches;
            if (query.isEmpty()) {
                matches = true;
            } else if (searchMode == SearchMode.MOD) {
                // MOD mode looks only at the namespace, so typing "mine" keeps every type whose
                // namespace contains it, such as minecraft.
                matches = mob.namespace.contains(query);
            } else {
                matches = mob.id.contains(query) ||
                        mob.namespace.contains(query) ||
                        mob.name.toLowerCase(Locale.ROOT).contains(query);
            }

            if (matches) entries.add(mob);
        }

        return entries;
    }

    /**
     * If every visible entry is already selected, this clears them all; otherwise it adds visible
     * ids in name order until the cap is reached. For example, with a cap of 3, one id selected
     * and five unselected visible, it adds only the first two by name. Re-adding an id that is
     * already selected does not grow the set.
     */
    private void selectVisible() {
        boolean deselect = allVisibleSelected();
        for (MobChoice mob : filteredMobs()) {
            if (deselect) {
                selectedMobs.remove(mob.id);
            } else if (selectedMobs.size() < maxSelectAmount) {
                selectedMobs.add(mob.id);
            } else {
                break;
            }
        }
        updateSelectVisibleButton();
    }

    private boolean allVisibleSelected() {
        List<String> visible = new ArrayList<>();
        for (MobChoice mob : filteredMobs()) visible.add(mob.id);
        // The visible ids are rebuilt from the current filter and passed to SelectScreenHelper for
        // the check.
        return SelectScreenHelper.allVisibleSelected(visible, selectedMobs);
    }

    private void updateSelectVisibleButton() {
        // The button exists only in multi-select mode; in single-pick mode it stays null.
        if (selectVisibleButton == null) return;
        boolean allSelected = allVisibleSelected();
        selectVisibleButton.setMessage(SelectScreenHelper.visibleToggleLabel(allSelected));
        selectVisibleButton.setTooltip(Tooltip.create(SelectScreenHelper.visibleToggleTooltip(allSelected)));
    }

    private void toggleMob(String mobId, boolean selected) {
        // A deselect is ignored here; a select replaces the whole set with this one id and
        // confirms straight away.
        if (maxSelectAmount == 1) {
            if (selected) {
                selectedMobs.clear();
                selectedMobs.add(mobId);
                confirmSelection();
            }
        } else {
            if (selected) {
                // At the cap, the add is silently dropped, and the checkbox drawn on the next
                // frame shows it as unselected again.
                if (selectedMobs.size() < maxSelectAmount) selectedMobs.add(mobId);
            } else {
                selectedMobs.remove(mobId);
            }
            updateSelectVisibleButton();
        }
    }

    private void confirmSelection() {
        // The callback receives the ids in insertion order and decides which screen follows; that
        // screen is shown in place of this one.
        Screen next = onConfirm.apply(new ArrayList<>(selectedMobs));

        Minecraft.getInstance().setScreenAndShow(next);
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        if (maxSelectAmount > 1) {
            graphics.text(this.font, Component.translatable("screen.easy_mob_spawn_control.mob_select_count", selectedMobs.size(), visibleCount),
                    110, this.height - 19, 0xFFA0A0A0);
        }
    }

    public static class MobChoice {
        public final String id;
        public final String namespace;
        public final String name;

        public MobChoice(String id, String namespace, String name) {
            this.id = id;
            this.namespace = namespace;
            this.name = name;
        }
    }

    private class MobListWidget extends ObjectSelectionList<MobListWidget.MobEntryWidget> {

        public MobListWidget(MobSelectScreen screen) {
            // The list starts at y 48, below the search row, and leaves 37px for the bottom
            // buttons, with 24px rows; on a 240px-tall screen it is 155px high.
            super(Minecraft.getInstance(), screen.width, screen.height - 48 - 37, 48, 24);
        }

        @Override
        public int getRowWidth() {
            return 280;
        }

        @Override
        protected int scrollBarX() {
            return super.scrollBarX() - 15;
        }

        @Override
        protected void extractListBackground(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {}

        @Override
        protected void extractListSeparators(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {}

        public void refresh(List<MobChoice> mobs) {
            this.clearEntries();
            for (MobChoice mob : mobs) {
                this.addEntry(new MobEntryWidget(mob));
            }
        }

        private class MobEntryWidget extends Entry<MobEntryWidget> {
            private final MobChoice mob;
            private Checkbox checkbox;

            public MobEntryWidget(MobChoice mob) {
                this.mob = mob;
            }

            @Override
            public void extractContent(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                boolean selected = selectedMobs.contains(mob.id);
                graphics.text(MobSelectScreen.this.font, mob.name, this.getX() + 5, this.getY() + 3, selected ? 0xFFFFFF00 : 0xFFFFFFFF);
                graphics.text(MobSelectScreen.this.font, mob.id, this.getX() + 5, this.getY() + 13, 0xFFA0A0A0);

                if (maxSelectAmount > 1) {
                    // The checkbox is rebuilt each frame from the current set, so it always
                    // mirrors selectedMobs, and mouseClicked acts on the one drawn last.
                    this.checkbox = Checkbox.builder(Component.empty(), MobSelectScreen.this.font)
                            .pos(this.getX() + this.getWidth() - 35, this.getY() + 3)
                            .selected(selected)
                            .onValueChange((box, value) -> toggleMob(mob.id, value))
                            .build();

                    this.checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x();
                double mouseY = event.y();
                int button = event.button();

                // The click is re-sent to the checkbox with no modifier bits; if the checkbox
                // accepts it, its value-change handler calls toggleMob and the click counts as
                // handled.
                if (maxSelectAmount > 1 && checkbox != null && checkbox.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0)), doubleClick)) {
                    return true;
                }
                // Clicks within 5px left of the scrollbar, or on the scrollbar itself, are left to
                // the list instead of toggling the row.
                if (mouseX > MobListWidget.this.scrollBarX() - 5) {
                    return false;
                }

                // Clicking elsewhere on the row flips its membership; in single-pick mode,
                // clicking the already selected row asks for a deselect, which does nothing.
                toggleMob(mob.id, !selectedMobs.contains(mob.id));
                return true;
            }

            @Override
            public Component getNarration() {
                // Narration reads only the display name, not the namespaced id.
                return Component.literal(mob.name);
            }
        }
    }
}

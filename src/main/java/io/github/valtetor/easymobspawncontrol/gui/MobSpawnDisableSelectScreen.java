/*
 * A client-only screen that chooses which spawn reasons are disabled for one mob id. The
 * constructor resolves a display name and preselects the reasons whose set in the parent's preview
 * map already holds the id. Checkbox rows in a scrolling list add or remove reasons from a local
 * selected set, and nothing else changes until confirm. Confirm rewrites the map returned by the
 * parent's getPreviewDisabledSpawnTypes so the id sits under exactly the selected reasons, then
 * shows the parent again. Cancel shows the parent without touching that map.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MobSpawnDisableSelectScreen extends Screen {
    private final SpawnControlScreen parentScreen;
    private final String mobId;
    private final String mobName;
    private MobSpawnListWidget spawnTypeList;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * The only state confirm reads. It is filled from the parent's map in the constructor and
     * changed by checkbox callbacks, so it outlives list rebuilds in init.
     */
    private final Set<EntitySpawnReason> selectedSpawnTypes = new HashSet<>();
    /**
     * Every spawn reason constant is offered. Display order is set later by sorting the built
     * entries.
     */
    private final List<EntitySpawnReason> availableSpawnTypes = new ArrayList<>(Arrays.stream(EntitySpawnReason.values()).toList());

    public MobSpawnDisableSelectScreen(SpawnControlScreen parentScreen, String mobId) {
        super(Component.translatable("screen.easy_mob_spawn_control.spawn_type_disable_select"));
        this.parentScreen = parentScreen;
        this.mobId = mobId;

        String name;
        try {
            // An id that parses but is not registered shows "unknown". If parsing or lookup
            // throws, the raw id is shown instead.
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            name = entityType != null ? entityType.getDescription().getString() : "unknown";
        } catch (Exception e) {
            name = mobId;
        }
        this.mobName = name;

        // Preselects a reason only when its mob set already contains this exact id string.
        for (var spawnType : parentScreen.getPreviewDisabledSpawnTypes().entrySet()) {
            var spawnTypeMobs = spawnType.getValue();
            if (spawnTypeMobs.contains(mobId))
                selectedSpawnTypes.add(spawnType.getKey());
        }
    }

    @Override
    protected void init() {
        super.init();

        // The list is built here rather than in the constructor because its height is taken from
        // screen.height. Each rebuild reads the selection from the selectedSpawnTypes field.
        this.spawnTypeList = new MobSpawnListWidget(this);
        this.addRenderableWidget(this.spawnTypeList);

        // Кнопки управления
        this.confirmButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.confirm"),
                        button -> addDisable())
                .bounds(this.width / 2 - 100, this.height - 60, 200, 20)
                .build();
        this.addRenderableWidget(this.confirmButton);

        this.cancelButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.cancel"),
                        button -> Minecraft.getInstance().setScreenAndShow(parentScreen))
                .bounds(this.width / 2 - 100, this.height - 35, 200, 20)
                .build();
        this.addRenderableWidget(this.cancelButton);

        refreshSpawnTypeList();
    }

    private void refreshSpawnTypeList() {
        // Scrolling goes back to the top, since the rows are replaced.
        spawnTypeList.setScrollAmount(0.0);
        List<SpawnTypeEntry> spawnTypes = getSpawnTypeEntries();
        spawnTypeList.refresh(spawnTypes);
    }

    private List<SpawnTypeEntry> getSpawnTypeEntries() {
        List<SpawnTypeEntry> entries = new ArrayList<>();

        for (EntitySpawnReason spawnType : availableSpawnTypes) {
            entries.add(new SpawnTypeEntry(spawnType, getSpawnTypeDescription(spawnType), selectedSpawnTypes.contains(spawnType)));
        }

        // Sorted by the enum constant name, ignoring case, and not by the translated description,
        // so the order is the same in every language.
        entries.sort(Comparator.comparing(s -> s.type.name(), String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    private String getSpawnTypeDescription(EntitySpawnReason spawnType) {
        // NATURAL gives the key "easy_mob_spawn_control.entity_spawn_type.natural". Locale.ROOT
        // keeps the lowercasing independent of the user's locale.
        String key = "easy_mob_spawn_control.entity_spawn_type." + spawnType.name().toLowerCase(Locale.ROOT);
        return Component.translatable(key).getString();
    }

    private void addDisable() {
        // The id is first removed from every reason, so reasons that were unticked lose it. Adding
        // before removing would wipe the new selection.
        parentScreen.getPreviewDisabledSpawnTypes().forEach((disabledSpawnType, mobs) -> mobs.remove(mobId));
        for (EntitySpawnReason spawnType : selectedSpawnTypes) {
            Set<String> existingMobs = parentScreen.getPreviewDisabledSpawnTypes().get(spawnType);
            // A reason that has no entry yet gets a new set holding only this mob.
            if (existingMobs == null) {
                existingMobs = new HashSet<>();
                existingMobs.add(mobId);
                parentScreen.getPreviewDisabledSpawnTypes().put(spawnType, existingMobs);
            } else {
                existingMobs.add(mobId);
            }
        }
        // Drops reasons whose set became empty after the removal pass, so the map keeps only
        // reasons with at least one mob.
        parentScreen.getPreviewDisabledSpawnTypes().entrySet().removeIf(entry -> entry.getValue().isEmpty());

        Minecraft.getInstance().setScreenAndShow(parentScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        this.spawnTypeList.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // The title sits at y 10 and the mob line at y 25, both above the list, which starts at y
        // 50.
        graphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.translatable("screen.easy_mob_spawn_control.spawn_type_disable_select_mob", mobName, mobId), this.width / 2, 25, 0xFFA0A0A0);
    }

    /**
     * Called from a checkbox callback. Because this is a set, adding a reason twice or removing
     * one that is absent does nothing.
     */
    public void onSpawnTypeSelected(SpawnTypeEntry spawnType, boolean selected) {
        if (selected) {
            selectedSpawnTypes.add(spawnType.type);
        } else {
            selectedSpawnTypes.remove(spawnType.type);
        }
    }

    /**
     * A row's data. isSelected is mutable because each frame's checkbox is rebuilt from it.
     */
    public static class SpawnTypeEntry {
        public final String description;
        public final EntitySpawnReason type;
        public boolean isSelected;

        public SpawnTypeEntry(EntitySpawnReason type, String description, boolean isSelected) {
            this.description = description;
            this.type = type;
            this.isSelected = isSelected;
        }
    }

    private class MobSpawnListWidget extends ObjectSelectionList<MobSpawnListWidget.SpawnTypeEntryWidget> {
        private final MobSpawnDisableSelectScreen screen;

        public MobSpawnListWidget(MobSpawnDisableSelectScreen screen) {
            // Width 240, top y 50, rows 25 high. The height is screen.height minus 110, so the
            // list ends where the confirm button starts. With a height of 240 the list is 130 tall
            // and ends at y 180.
            super(Minecraft.getInstance(), 240, screen.height - 60 - 50, 50, 25);
            this.screen = screen;
        }

        /**
         * These empty overrides stop the list from drawing a background, separators and a
         * selection outline.
         */
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}

        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}

        @Override protected void extractSelection(GuiGraphicsExtractor graphics, SpawnTypeEntryWidget entry, int outlineColor) {}

        @Override
        public int getRowWidth() {
            return 220;
        }

        public void refresh(List<SpawnTypeEntry> spawnTypes) {
            // Clears the old rows first so that a refresh does not append duplicates.
            this.clearEntries();

            for (SpawnTypeEntry spawnType : spawnTypes) {
                this.addEntry(new SpawnTypeEntryWidget(this, spawnType));
            }
        }

        private class SpawnTypeEntryWidget extends ObjectSelectionList.Entry<SpawnTypeEntryWidget> {
            private final MobSpawnListWidget list;
            private final SpawnTypeEntry spawnType;
            private Checkbox checkbox;

            public SpawnTypeEntryWidget(MobSpawnListWidget list, SpawnTypeEntry spawnType) {
                this.list = list;
                this.spawnType = spawnType;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                int top = getY(), left = getX(), width = getWidth();
                graphics.text(MobSpawnDisableSelectScreen.this.font, spawnType.type.name(), left + 5, top + 5, 0xFFFFFFFF);
                graphics.text(MobSpawnDisableSelectScreen.this.font, spawnType.description, left + 5, top + 15, 0xFFA0A0A0);

                // The checkbox is rebuilt each frame at the row's right edge, starting from
                // isSelected. That is why the callback has to write the new value back, or the box
                // would flip back on the next frame.
                checkbox = Checkbox.builder(Component.empty(), MobSpawnDisableSelectScreen.this.font).pos(left + width - 30, top + 2)
                        .selected(spawnType.isSelected).onValueChange((box, selected) -> {
                        // Runs after the checkbox has flipped, so the checkbox value read here is
                        // the new one. It is mirrored into both the entry and the screen's
                        // selected set.
                        SpawnTypeEntryWidget.this.spawnType.isSelected = selected;
                        MobSpawnListWidget.this.screen.onSpawnTypeSelected(SpawnTypeEntryWidget.this.spawnType, SpawnTypeEntryWidget.this.spawnType.isSelected);
                }).build();

                checkbox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                // Clicks go to the checkbox built in the most recent frame. Clicks outside it
                // return false and are not consumed by the row.
                if (checkbox.mouseClicked(event, doubleClick)) {
                    return true;
                }

                return false;
            }


            @Override
            public Component getNarration() {
                // Narration reads the translated description rather than the constant name.
                return Component.literal(spawnType.description);
            }
        }

    }
}

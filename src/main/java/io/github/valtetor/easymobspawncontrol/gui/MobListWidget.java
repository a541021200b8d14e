/*
 * Scrollable list in the mob spawn control screen, with one row per MobListEntry. refresh replaces
 * every row from a new entry list. On each draw a row reads the parent screen's MobListManager and
 * preview data to build its label and text color. Clicking a row passes the mob id to the parent's
 * selectMob and stores it in selected.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.api.MobListEntry;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class MobListWidget extends ObjectSelectionList<MobListWidget.MobEntryWidget> {
    private final SpawnControlScreen parent;
    public String selected = null;

    public MobListWidget(SpawnControlScreen parent) {
        // Arguments are list width 210, height of the screen minus 120, top at y 80 and rows 20
        // pixels tall; x is then moved to -9.
        super(Minecraft.getInstance(), 210, parent.height - 120, 80, 20);
        this.parent = parent;
        this.setX(-9);
    }

    public int getRowWidth() {
        return 160;
    }

    @Override
    protected int scrollBarX() {
        // Puts the scroll bar 80 pixels right of the list's centre, half of the 160-pixel row
        // width.
        return width / 2 + 80;
    }

    public void refresh(List<MobListEntry> entries) {
        this.clearEntries();
        for (MobListEntry entry : entries) {
            this.addEntry(new MobEntryWidget(this, entry));
        }
    }

    /**
     * Left empty so no list background is drawn.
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

    public static class MobEntryWidget extends ObjectSelectionList.Entry<MobEntryWidget> {
        private final MobListWidget list;
        public final MobListEntry entry;

        MobEntryWidget(MobListWidget list, MobListEntry entry) {
            this.list = list;
            this.entry = entry;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY,
                boolean hovering, float partialTick) {
            MobListManager manager = list.parent.getMobListManager();
            // The rate becomes a whole percentage by truncation, for example 0.555 becomes 55; a
            // mob with no rate shows 100.
            int selectedPercent = (int) (list.parent.getPreviewData().spawnRates.getOrDefault(entry.id(), 1d) * 100);
            boolean isEdited = list.parent.isMobEdited(entry.id());
            // An asterisk marks a mob with edited settings.
            String name = isEdited ? entry.displayName() + "*" : entry.displayName();
            // Count views append the mob's count; spawn-rate sortings append the percentage; other
            // views add no number.
            if (manager.isCountView()) {
                name += " " + manager.getCountsForView().getOrDefault(entry.id(), 0);
            } else if(manager.showsSpawnRate()) {
                name += " " + selectedPercent + "%";
            }
            if (entry.detail() != null) {
                name += " " + entry.detail().getString();
            }

            // Banned mobs are drawn grey; all others take a color from their spawn-rate
            // percentage.
            g.text(Minecraft.getInstance().font, name, this.getX() + 4, this.getY() + 6,
                    list.parent.getPreviewData().bans.contains(entry.id()) ? 0xFF616161 : MobColors.getColorFromPercent(selectedPercent));
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // The parent screen is told first, then the list records the same id as selected.
            list.parent.selectMob(entry.id());
            list.selected = entry.id();
            return true;
        }

        @Override
        public @NotNull Component getNarration() {
            return Component.literal(entry.displayName());
        }
    }
}

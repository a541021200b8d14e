// Plain stand-in of Minecraft's AbstractSelectionList for running Easy Mob Spawn Control here: real rows, scrolling and click-to-select.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerWidget {
    /** Rows start this far below the list's top edge. */
    private static final int TOP_PADDING = 4;

    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = itemHeight;
    }

    @Override
    public final List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    /**
     * Selects the focused row but never scrolls it into view, unlike the game, which scrolls a row
     * focused by keyboard until it is visible.
     */
    @Override
    public void setFocused(GuiEventListener listener) {
        super.setFocused(listener);
        int index = children.indexOf(listener);
        if (index >= 0) {
            setSelected(children.get(index));
        }
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    @Override
    protected int contentHeight() {
        return children.size() * defaultEntryHeight + TOP_PADDING;
    }

    @Override
    protected double scrollRate() {
        return defaultEntryHeight / 2.0;
    }

    /** Places every row from the current bounds and scroll, as the game does before drawing or hit-testing. */
    protected void repositionEntries() {
        setScrollAmount(scrollAmount());
        int y = getY() + TOP_PADDING - (int) scrollAmount();
        for (E entry : children) {
            entry.setX(getRowLeft());
            entry.setY(y);
            entry.setWidth(getRowWidth());
            entry.setHeight(defaultEntryHeight);
            y += defaultEntryHeight;
        }
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        if (mouseY < getY() || mouseY >= getY() + height) {
            return null;
        }
        for (E entry : children) {
            if (entry.isMouseOver(mouseX, mouseY)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) {
            return false;
        }
        repositionEntries();
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        repositionEntries();
        extractListBackground(graphics);
        E hovered = getEntryAtPosition(mouseX, mouseY);
        for (E entry : List.copyOf(children)) {
            if (entry.getY() + entry.getHeight() > getY() && entry.getY() < getY() + height) {
                if (entry == selected) {
                    extractSelection(graphics, entry, -1);
                }
                ScreenDriver.drawn(entry, entry.getX(), entry.getY(), entry.getWidth(), entry.getHeight());
                entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        extractListSeparators(graphics);
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
    }

    /**
     * Draws no highlight for the selected row, unlike the game, which outlines it here.
     */
    protected void extractSelection(GuiGraphicsExtractor graphics, E entry, int outlineColor) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public void setFocused(boolean focused) {
        }

        /**
         * Always false here, unlike the game, where a row reports focused when its list's focused
         * child is that row; focus lives only in the list's focused field.
         */
        @Override
        public boolean isFocused() {
            return false;
        }
    }
}

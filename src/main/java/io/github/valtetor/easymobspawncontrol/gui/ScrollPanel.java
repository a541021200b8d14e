package io.github.valtetor.easymobspawncontrol.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Vertical scroll container in the manner of Forge's ScrollPanel. Subclasses draw their rows in
 * drawPanel, shifted up by scrollDistance; the wheel and the scrollbar move it within the content.
 */
public abstract class ScrollPanel extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    private static final int SCROLL_STEP = 20;
    private static final int BAR_BACKGROUND = 0xFF000000;
    private static final int BAR_COLOR = 0xFF808080;

    protected final int width;
    protected final int height;
    protected final int top;
    protected final int bottom;
    protected final int left;
    protected final int right;
    protected final int border;
    protected final int barWidth;
    protected float scrollDistance;
    /** Whether the scrollbar is drawn; a hidden bar cannot be grabbed either. */
    protected boolean drawBar = true;
    /** Set while the bar is held with the left button. */
    private boolean scrolling;

    /** Forge's defaults: a 4-pixel border and a 6-pixel bar. */
    protected ScrollPanel(Minecraft client, int width, int height, int top, int left) {
        this(client, width, height, top, left, 4, 6);
    }

    /** The client is taken for Forge's signature; the panel reads nothing from it. */
    protected ScrollPanel(Minecraft client, int width, int height, int top, int left, int border, int barWidth) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.bottom = top + height;
        this.right = left + width;
        this.border = border;
        this.barWidth = barWidth;
    }

    protected abstract int getContentHeight();

    /**
     * relativeY is the y of the content's top edge: top plus border, minus scrollDistance.
     */
    protected abstract void drawPanel(GuiGraphicsExtractor graphics, int entryRight, int relativeY, int mouseX, int mouseY);

    private int getMaxScroll() {
        return Math.max(0, getContentHeight() - (height - border));
    }

    private void applyScrollLimits() {
        scrollDistance = Math.max(0, Math.min(scrollDistance, getMaxScroll()));
    }

    private int getBarHeight() {
        // Proportional to the visible share, at least 32 and at most the height inside the borders.
        int barHeight = height * height / Math.max(1, getContentHeight());
        return Math.min(height - border * 2, Math.max(32, barHeight));
    }

    private boolean isOverBar(double mouseX, double mouseY) {
        return drawBar && getMaxScroll() > 0 && isMouseOver(mouseX, mouseY) && mouseX >= right - barWidth;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of();
    }

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        return NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(left, top, right, bottom);
        drawPanel(graphics, right, top + border - (int) scrollDistance, mouseX, mouseY);
        graphics.disableScissor();

        int maxScroll = getMaxScroll();
        if (drawBar && maxScroll > 0) {
            int barHeight = getBarHeight();
            // Maps scroll 0..maxScroll onto the track between the borders.
            int barTop = top + border + (int) ((height - border * 2 - barHeight) * (scrollDistance / maxScroll));
            graphics.fill(right - barWidth, top, right, bottom, BAR_BACKGROUND);
            graphics.fill(right - barWidth, barTop, right, barTop + barHeight, BAR_COLOR);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // Wheel up (positive) moves toward the start.
        scrollDistance -= (float) (scrollY * SCROLL_STEP);
        applyScrollLimits();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        scrolling = event.button() == 0 && isOverBar(event.x(), event.y());
        return scrolling;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasScrolling = scrolling;
        scrolling = false;
        return wasScrolling;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (!scrolling) {
            return false;
        }
        // One pixel of bar travel moves the content by its share of the hidden part.
        int travel = Math.max(1, height - border * 2 - getBarHeight());
        scrollDistance += (float) (deltaY * getMaxScroll() / travel);
        applyScrollLimits();
        return true;
    }
}

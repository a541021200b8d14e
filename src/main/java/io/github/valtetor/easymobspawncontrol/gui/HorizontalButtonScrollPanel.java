/*
 * Lays out buttons in one horizontal row inside a scrolling panel, reusing the inherited
 * scrollDistance as a horizontal offset. addButton records each button's x offset within the row
 * and grows the total row width. drawPanel and the click and release handlers all compute a
 * button's screen x the same way, as left minus scroll plus its offset. Drag and wheel input go to
 * the base class first, and the offset is clamped afterwards so the row never scrolls past either
 * end.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public class HorizontalButtonScrollPanel extends ScrollPanel {

    /**
     * Parallel to layoutXs: index i in both lists describes the same button.
     */
    private final List<Button> buttons = new ArrayList<>();
    private final List<Integer> layoutXs = new ArrayList<>();
    /**
     * Running width of the row, including a trailing SPACING after the last button.
     */
    private int contentWidth = 0;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 4;

    public HorizontalButtonScrollPanel(Minecraft client, int width, int x, int y) {
        // The height is fixed at one button height.
        super(client, width, BUTTON_HEIGHT, y, x, 0, 6);
        this.drawBar = false;
    }

    public void addButton(Button button) {
        this.buttons.add(button);
        // The offset is taken before the width grows. For buttons 50 and 70 wide, the offsets are
        // 0 and 54 and contentWidth ends at 128.
        this.layoutXs.add(contentWidth);
        this.contentWidth += button.getWidth() + SPACING;
    }

    @Override
    protected int getContentHeight() {
        // The base class's content-height hook is answered with the row width, because this panel
        // measures scrolling along x.
        return this.contentWidth;
    }

    @Override
    protected void drawPanel(GuiGraphicsExtractor guiGraphics, int entryRight, int relativeY, int mouseX, int mouseY) {
        for (int i = 0; i < this.buttons.size(); i++) {
            Button button = this.buttons.get(i);
            // For example, with left 10, scroll 30 and offset 54, the button is drawn at x 34.
            int originX = this.left - (int) this.scrollDistance + this.layoutXs.get(i);
            // Skips buttons lying wholly outside left..right, and repositions each remaining
            // button right before it renders, since positions change with scroll.
            if (originX + button.getWidth() >= this.left && originX <= this.right) {
                button.setX(originX);
                button.setY(this.top);
                button.extractRenderState(guiGraphics, mouseX, mouseY, 0.0F);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The base class gets first chance at the click. Only then is the click hit-tested against
        // the buttons.
        if (super.mouseClicked(event, doubleClick)) return true;

        double mouseX = event.x();
        double mouseY = event.y();
        int mouseButton = event.button();

        // The bounds check also blocks clicks on buttons that have scrolled out of view, since the
        // loop below does not cull them.
        if (mouseX < this.left || mouseX > this.right || mouseY < this.top || mouseY > this.bottom) {
            return false;
        }

        for (int i = 0; i < this.buttons.size(); i++) {
            Button b = this.buttons.get(i);
            int originX = this.left - (int) this.scrollDistance + this.layoutXs.get(i);
            if (mouseX >= originX && mouseX <= originX + b.getWidth() &&
                    mouseY >= this.top && mouseY <= this.top + b.getHeight()) {
                // The click is forwarded as a new event carrying the same coordinates and button,
                // with modifier bits 0 and doubleClick set to false.
                if (b.mouseClicked(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(mouseButton, 0)), false)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (super.mouseReleased(event)) return true;

        double mouseX = event.x();
        double mouseY = event.y();
        int mouseButton = event.button();

        if (mouseX < this.left || mouseX > this.right || mouseY < this.top || mouseY > this.bottom) {
            return false;
        }

        for (int i = 0; i < this.buttons.size(); i++) {
            Button b = this.buttons.get(i);
            int originX = this.left - (int) this.scrollDistance + this.layoutXs.get(i);
            if (mouseX >= originX && mouseX <= originX + b.getWidth() &&
                    mouseY >= this.top && mouseY <= this.top + b.getHeight()) {
                // Release is hit-tested the same way as press. A button therefore receives the
                // release only if the pointer is still over it.
                if (b.mouseReleased(new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(mouseButton, 0)))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        boolean handled = super.mouseDragged(event, deltaX, deltaY);
        clampScroll();
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        boolean handled = super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        clampScroll();
        return handled;
    }

    private void clampScroll() {
        // The largest offset is row width minus panel width. For a 128-wide row in a 100-wide
        // panel, the offset is kept within 0..28, and it stays 0 when the row fits.
        float max = Math.max(0, this.contentWidth - this.width);
        this.scrollDistance = Math.max(0, Math.min(this.scrollDistance, max));
    }

    @Override
    public List<? extends GuiEventListener> children() {
        // Nothing is exposed for default child traversal. Buttons receive input only through the
        // overrides above.
        return List.of();
    }
}

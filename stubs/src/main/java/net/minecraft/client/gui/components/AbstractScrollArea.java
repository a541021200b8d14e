// Plain stand-in of Minecraft's AbstractScrollArea for running Easy Mob Spawn Control here: a real, clamped scroll position.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractScrollArea extends AbstractWidget {
    private double scrollAmount;

    public AbstractScrollArea(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int contentHeight();

    protected double scrollRate() {
        return 10.0;
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - height);
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScrollAmount()));
    }

    protected int scrollBarX() {
        return getX() + width - 6;
    }

    /**
     * Only the mouse wheel moves the position in this stub, while the game's scroll areas also let
     * the scrollbar be dragged.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * scrollRate());
        return true;
    }
}

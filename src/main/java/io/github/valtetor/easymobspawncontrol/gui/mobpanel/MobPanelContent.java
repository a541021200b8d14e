/*
 * The contract every panel group meets: the panel reads height plus gapAfter to paginate and stack
 * groups, checks visible before placing them, and calls setBounds, render and widgets only for the
 * current page.
 */
package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

public interface MobPanelContent {
    int height();

    /**
     * This gap counts toward page height.
     */
    default int gapAfter() {
        return 6;
    }

    boolean visible();

    void setBounds(int x, int y, int width);

    void refresh();

    void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick);

    List<AbstractWidget> widgets();

    /** Called on every tick of the screen that shows the panel. */
    default void tick() {
    }

    default boolean isModified() {
        return false;
    }

    default void reset() {
    }
}

package io.github.valtetor.easymobspawncontrol.api;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * An element in the Misc column. It receives an absolute position and draws
 * itself; widgets it reports are registered by the screen.
 */
public interface MiscElement {
    Component title();

    /** Whether the element participates in the layout. */
    default boolean visible() {
        return true;
    }

    /** Height of the element's content. */
    default int contentHeight() {
        // Defaults to zero, so an element that does not override this takes no vertical space.
        return 0;
    }

    /** Positions the element in its content box. */
    default void layout(int x, int y, int width) {
    }

    /** Widgets owned by the element. */
    default List<AbstractWidget> widgets() {
        // The default is an immutable empty list, so callers must not add to it.
        return List.of();
    }

    /** Draws the element. */
    default void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int mouseX, int mouseY,
            float partialTick) {
    }

    /** Periodic update hook. */
    default void tick() {
    }
}

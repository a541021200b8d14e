package io.github.valtetor.easymobspawncontrol.api;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

/**
 * A block in the mob panel. Each block declares its own height and handles
 * its own drawing.
 */
public interface MobPanelBlock {
    /** Total height in pixels. */
    int height();

    /** Empty vertical space below this block. */
    default int gapAfter() {
        // Every block gets a gap of 6 below it unless it overrides this.
        return 6;
    }

    /** Whether the block participates in the layout. */
    default boolean visible() {
        return true;
    }

    /** Positions the block at absolute coordinates. */
    void layout(int left, int top, int width);

    /** Draws the block. */
    void render(GuiGraphicsExtractor graphics, Font font, int left, int top, float partialTick);

    /** Widgets owned by the block. */
    default List<AbstractWidget> widgets() {
        // The default is an immutable empty list, so callers must not add to it.
        return List.of();
    }

    /** Re-reads the block's data. */
    default void refresh() {
    }

    /** Periodic update hook. */
    default void tick() {
    }
}

package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.api.MobPanelBlock;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

/** Adapter that lets an {@link MobPanelBlock} (third-party API) act as panel content. */
final class ApiMobPanelContent implements MobPanelContent {

    /**
     * Every call forwards to the block; render passes the position last given to setBounds.
     * isModified and reset keep the interface defaults, so these groups never count as modified.
     */
    private final MobPanelBlock block;
    private int left;
    private int top;

    ApiMobPanelContent(MobPanelBlock block) {
        this.block = block;
    }

    @Override public int height() {
        return block.height();
    }

    @Override public int gapAfter() {
        return block.gapAfter();
    }

    @Override public boolean visible() {
        return block.visible();
    }

    /**
     * The block receives the same x, y and width the panel hands to built-in groups.
     */
    @Override public void setBounds(int x, int y, int width) {
        left = x;
        top = y;
        block.layout(x, y, width);
    }

    @Override public void refresh() {
        block.refresh();
    }

    @Override public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        block.render(graphics, font, left, top, partialTick);
    }

    @Override public void tick() {
        block.tick();
    }

    @Override public List<AbstractWidget> widgets() {
        return block.widgets();
    }
}

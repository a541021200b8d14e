package io.github.valtetor.easymobspawncontrol.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Button that shows a texture instead of a label, over the vanilla button frame unless
 * drawBackground is turned off.
 */
public class ImageButton extends Button {
    private static final int SIZE = 20;
    private static final int COLOR = 0xFFFFFFFF;
    private static final int INACTIVE_COLOR = 0xFFA0A0A0;

    private final Identifier texture;
    /** Bare icons such as help and revert turn the frame off. */
    public boolean drawBackground = true;

    public ImageButton(Identifier texture, int x, int y, OnPress onPress) {
        this(texture, x, y, SIZE, SIZE, onPress);
    }

    public ImageButton(Identifier texture, int x, int y, int width, int height, OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
        this.texture = texture;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (drawBackground) {
            super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
        // The whole texture is scaled into a square of the shorter side, centred: a 60x20 button
        // shows a 20x20 icon in its middle. An inactive button shows it greyed.
        int size = Math.min(getWidth(), getHeight());
        int x = getX() + (getWidth() - size) / 2;
        int y = getY() + (getHeight() - size) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, size, size, size, size,
                active ? COLOR : INACTIVE_COLOR);
    }
}

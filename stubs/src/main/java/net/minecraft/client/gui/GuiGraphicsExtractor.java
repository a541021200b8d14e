// Plain stand-in of Minecraft's GuiGraphicsExtractor for running Easy Mob Spawn Control here: every call draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public void text(Font font, String text, int x, int y, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    /**
     * Nothing is pushed or popped here, so an unmatched call passes silently, unlike the game,
     * whose scissor stack throws on underflow.
     */
    public void disableScissor() {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
    }
}

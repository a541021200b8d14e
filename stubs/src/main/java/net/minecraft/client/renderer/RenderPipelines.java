// Plain stand-in of Minecraft's RenderPipelines for running Easy Mob Spawn Control here: the one pipeline GUI textures use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}

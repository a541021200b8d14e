// Plain stand-in of Minecraft's EntityRenderState for running Easy Mob Spawn Control here: only the fields the mod touches.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}

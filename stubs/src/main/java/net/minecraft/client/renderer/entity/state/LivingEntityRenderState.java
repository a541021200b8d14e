// Plain stand-in of Minecraft's LivingEntityRenderState for running Easy Mob Spawn Control here: only the fields the mod touches.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public Pose pose = Pose.STANDING;
}

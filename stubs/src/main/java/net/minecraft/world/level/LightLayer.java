// Plain stand-in of Minecraft's LightLayer for running Easy Mob Spawn Control here.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}

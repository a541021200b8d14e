// Plain stand-in of Minecraft's NarrationElementOutput for running Easy Mob Spawn Control here: nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}

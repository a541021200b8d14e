// Plain stand-in of Minecraft's MouseButtonInfo for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}

// Plain stand-in of Minecraft's InputWithModifiers for running Easy Mob Spawn Control here: a key or mouse button with its modifiers.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int input();

    int modifiers();
}

// Plain stand-in of Minecraft's KeyEvent for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.client.input;

public record KeyEvent(int key, int keycode, int modifiers) implements InputWithModifiers {
    @Override
    public int input() {
        return key;
    }
}

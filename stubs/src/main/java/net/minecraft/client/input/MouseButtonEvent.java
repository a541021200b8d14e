// Plain stand-in of Minecraft's MouseButtonEvent for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() {
        return buttonInfo.button();
    }

    @Override
    public int input() {
        return button();
    }

    @Override
    public int modifiers() {
        return buttonInfo.modifiers();
    }
}

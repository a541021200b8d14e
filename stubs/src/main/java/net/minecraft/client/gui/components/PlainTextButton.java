// Plain stand-in of Minecraft's PlainTextButton for running Easy Mob Spawn Control here: a Button drawn as text (nothing is drawn).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class PlainTextButton extends Button {
    public PlainTextButton(int x, int y, int width, int height, Component message, OnPress onPress, Font font) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }
}

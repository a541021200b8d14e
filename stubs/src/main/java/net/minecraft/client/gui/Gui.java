// Plain stand-in of Minecraft's Gui for running Easy Mob Spawn Control here: it only holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Stand-in only: set by Minecraft.setScreenAndShow. */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}

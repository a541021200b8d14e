// Plain stand-in of Minecraft's Window for running Easy Mob Spawn Control here: a 1280x720 window at GUI scale 2, no display.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1280;
    private final int height = 720;
    private int guiScale = 2;

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}

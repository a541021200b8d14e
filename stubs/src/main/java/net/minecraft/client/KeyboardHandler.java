// Plain stand-in of Minecraft's KeyboardHandler for running Easy Mob Spawn Control here: clipboard text and routing of key presses.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }

    /** Stand-in entry for a key press: the open screen gets it, else the key mappings bound to the key count a click. */
    public boolean keyPress(int key) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            return screen.keyPressed(new KeyEvent(key, 0, 0));
        }
        return KeyMapping.click(key);
    }

    /** Stand-in entry: presses the key the named mapping is bound to; false if no mapping has that name. */
    public boolean pressMapping(String name) {
        KeyMapping mapping = KeyMapping.get(name);
        if (mapping == null) {
            return false;
        }
        keyPress(mapping.getKey());
        return true;
    }
}

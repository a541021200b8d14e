// Plain stand-in of Minecraft's Font for running Easy Mob Spawn Control here: every character is 6 px wide, formatting codes take none.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}

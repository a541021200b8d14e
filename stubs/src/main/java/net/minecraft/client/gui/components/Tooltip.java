// Plain stand-in of Minecraft's Tooltip for running Easy Mob Spawn Control here: it keeps its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in only: the text, for the screen driver's listing. */
    public Component message() {
        return message;
    }
}

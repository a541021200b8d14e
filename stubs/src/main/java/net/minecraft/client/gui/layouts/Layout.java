// Plain stand-in of Minecraft's Layout for running Easy Mob Spawn Control here: a group of widgets, nothing is arranged.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public interface Layout {
    void visitWidgets(Consumer<AbstractWidget> visitor);
}

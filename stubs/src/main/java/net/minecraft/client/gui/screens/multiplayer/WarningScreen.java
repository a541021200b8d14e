// Plain stand-in of Minecraft's WarningScreen for running Easy Mob Spawn Control here: an optional "stop showing" box plus footer buttons.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class WarningScreen extends Screen {
    private final Component check;
    protected Checkbox stopShowing;

    protected WarningScreen(Component title, Component content, Component check, Component narration) {
        super(title);
        this.check = check;
    }

    protected abstract Layout addFooterButtons();

    @Override
    protected void init() {
        if (check != null) {
            stopShowing = Checkbox.builder(check, font).build();
            addRenderableWidget(stopShowing);
        }
        addFooterButtons().visitWidgets(this::addRenderableWidget);
    }
}

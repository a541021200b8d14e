package io.github.valtetor.easymobspawncontrol.api;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/** Creates extra buttons for the panel's bottom bar. */
@FunctionalInterface
public interface BottomButtonFactory {
    /** Creates one bottom-bar button. */
    Button create(Screen screen);
}

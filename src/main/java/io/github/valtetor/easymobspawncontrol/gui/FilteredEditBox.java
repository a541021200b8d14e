package io.github.valtetor.easymobspawncontrol.gui;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * EditBox that refuses any edit whose resulting text fails the filter. Typing, deleting and
 * setValue each test the whole candidate text, so a filter may also react to it (completion hints).
 */
public class FilteredEditBox extends EditBox {

    public FilteredEditBox(Font font, int x, int y, int width, int height, Component message, Predicate<String> filter) {
        super(font, x, y, width, height, message);
        setFilter(filter);
    }
}

/*
 * Draws a grey hint inside an EditBox while its text is empty, placed 4 px right of and 6 px below
 * the box's top-left corner.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class WidgetUtil {

    public static void drawHintIfEmpty(GuiGraphicsExtractor graphics, EditBox field, Component hint) {
        if (field.getValue().isEmpty()) {
            graphics.text(Minecraft.getInstance().font, hint, field.getX() + 4, field.getY() + 6, 0xFF808080);
        }
    }

}

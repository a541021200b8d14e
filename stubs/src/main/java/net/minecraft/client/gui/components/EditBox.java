// Plain stand-in of Minecraft's EditBox for running Easy Mob Spawn Control here: real text, cursor, length limit and responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Keeps text, cursor, length limit, filter and responder as Minecraft's EditBox does, but has no
 * text selection, clipboard or Ctrl and Shift shortcuts, so those keys change nothing here.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean isEditable = true;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Every edit, typed, deleted or set, is refused when its resulting text fails the filter. */
    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
    }

    /** Inserts at the cursor, cut to the room maxLength leaves. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String result = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (!filter.test(result)) {
            return;
        }
        value = result;
        cursorPos += inserted.length();
        onValueChange(value);
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    public void deleteChars(int count) {
        int end = Math.max(0, Math.min(cursorPos + count, value.length()));
        int from = Math.min(cursorPos, end);
        int to = Math.max(cursorPos, end);
        if (from == to) {
            return;
        }
        String result = value.substring(0, from) + value.substring(to);
        if (!filter.test(result)) {
            return;
        }
        value = result;
        cursorPos = from;
        onValueChange(value);
    }

    private void onValueChange(String newValue) {
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    private boolean canConsumeInput() {
        // Tests visible rather than active, so a visible but inactive box still takes typing and
        // keys in this stub, unlike Minecraft, whose check uses isActive().
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        int cp = event.codepoint();
        if (cp < 32 || cp == 127 || cp == '§') {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case InputConstants.KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case InputConstants.KEY_HOME -> setCursorPosition(0);
            case InputConstants.KEY_END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Text starts 4 px in; the cursor goes to the nearest character boundary.
        int index = (int) Math.round((event.x() - getX() - 4) / font.width("a"));
        // The index treats every character as wide as "a", where Minecraft measures the actual
        // text.
        setCursorPosition(index);
    }

    /**
     * Draws nothing, while Minecraft draws the box, its text and the cursor.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}

// Plain stand-in helper for running Easy Mob Spawn Control here (no such class in Minecraft): lets the launcher and tests
// see the open screen's widgets and click, type, press keys and scroll on it the way a player would.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public final class ScreenDriver {
    /** Collects what the frame being drawn shows; null outside {@link #targets()}. */
    private static List<Target> frame;

    private ScreenDriver() {
    }

    /** One widget or list row as drawn in the last frame, with its bounds at that time. */
    public record Target(Object element, int x, int y, int width, int height) {
        public String text() {
            if (element instanceof EditBox box) {
                return box.getValue();
            }
            if (element instanceof ObjectSelectionList.Entry<?> entry) {
                return entry.getNarration().getString();
            }
            AbstractWidget widget = (AbstractWidget) element;
            String text = widget.getMessage().getString();
            if (text.isEmpty() && widget.getTooltip() != null) {
                text = widget.getTooltip().message().getString();
            }
            return text;
        }

        public String describe() {
            Class<?> type = element.getClass();
            while (type.getSimpleName().isEmpty()) {
                type = type.getSuperclass();
            }
            StringBuilder line = new StringBuilder(type.getSimpleName()).append(" \"").append(text()).append('"')
                    .append(" @").append(x).append(',').append(y).append(' ').append(width).append('x').append(height);
            if (element instanceof Checkbox box) {
                line.append(box.selected() ? " [x]" : " [ ]");
            }
            if (element instanceof AbstractWidget widget) {
                if (!widget.active) {
                    line.append(" inactive");
                }
                if (widget.isFocused()) {
                    line.append(" focused");
                }
            }
            return line.toString();
        }
    }

    /** Called while drawing: records a visible widget or list row. */
    public static void drawn(Object element, int x, int y, int width, int height) {
        if (frame != null) {
            frame.add(new Target(element, x, y, width, height));
        }
    }

    public static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    /** Draws one frame of the open screen and returns every widget and list row it showed, in drawing order. */
    public static List<Target> targets() {
        Screen screen = screen();
        if (screen == null) {
            return List.of();
        }
        frame = new ArrayList<>();
        try {
            screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, 0.0F);
            return frame;
        } finally {
            frame = null;
        }
    }

    /** One line per target: "index: Type "text" @x,y wxh [state]". */
    public static List<String> describe() {
        List<Target> targets = targets();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            lines.add(i + ": " + targets.get(i).describe());
        }
        return lines;
    }

    /** Clicks the middle of the index-th target; false if there is none or nothing took the click. */
    public static boolean click(int index) {
        List<Target> targets = targets();
        if (index < 0 || index >= targets.size()) {
            return false;
        }
        Target target = targets.get(index);
        return clickAt(target.x() + target.width() / 2.0, target.y() + target.height() / 2.0);
    }

    /** Clicks the first target whose text equals the given text. */
    public static boolean click(String text) {
        List<Target> targets = targets();
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).text().equals(text)) {
                return click(i);
            }
        }
        return false;
    }

    /** A left click (press, then release) at a point, routed by the open screen. */
    public static boolean clickAt(double x, double y) {
        Screen screen = screen();
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        boolean handled = screen.mouseClicked(event, false);
        // The release goes to whatever screen is open now, as the game's mouse handler does.
        if (screen() != null) {
            screen().mouseReleased(event);
        }
        return handled;
    }

    /** Types each character into the open screen (it reaches the focused widget). */
    public static boolean type(String text) {
        boolean handled = false;
        for (int cp : text.codePoints().toArray()) {
            Screen screen = screen();
            if (screen != null) {
                handled |= screen.charTyped(new CharacterEvent(cp, 0));
            }
        }
        return handled;
    }

    /** A key press as the keyboard handler gives it: to the open screen, else to the key mappings. */
    public static boolean key(int key) {
        return Minecraft.getInstance().keyboardHandler.keyPress(key);
    }

    /** Mouse wheel at a point; positive amounts scroll up. */
    public static boolean scroll(double x, double y, double amount) {
        Screen screen = screen();
        return screen != null && screen.mouseScrolled(x, y, 0.0, amount);
    }
}

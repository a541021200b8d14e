/*
 * Static factories for the back, cancel and confirm icon buttons. Each has a default size, a
 * texture under textures/ in the mod's namespace and a tooltip built from a translation key. The
 * constants give shared positions for placing these buttons.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class NavButton {
    public static final int PRIMARY_X = 5;
    public static final int CANCEL_X = 70;
    public static final int Y_OFFSET = 25;

    /**
     * The private constructor stops instances from being made.
     */
    private NavButton() {
    }

    public static ImageButton back(int x, int y, Button.OnPress onPress) {
        return back(x, y, 60, 20, onPress);
    }

    public static ImageButton back(int x, int y, int width, int height, Button.OnPress onPress) {
        return icon("left.png", "gui.back", x, y, width, height, onPress);
    }

    public static ImageButton cancel(int x, int y, Button.OnPress onPress) {
        return cancel(x, y, 30, 20, onPress);
    }

    public static ImageButton cancel(int x, int y, int width, int height, Button.OnPress onPress) {
        return icon("cross_big.png", "gui.cancel", x, y, width, height, onPress);
    }

    /**
     * Unlike back and cancel, which use fixed tooltip keys, the caller supplies the tooltip key
     * here.
     */
    public static ImageButton checkmark(int x, int y, String tooltipKey, Button.OnPress onPress) {
        return checkmark(x, y, 60, 20, tooltipKey, onPress);
    }

    public static ImageButton checkmark(int x, int y, int width, int height, String tooltipKey, Button.OnPress onPress) {
        return icon("checkmark_big.png", tooltipKey, x, y, width, height, onPress);
    }

    private static ImageButton icon(String texture, String tooltipKey, int x, int y, int width, int height,
                                    Button.OnPress onPress) {
        ImageButton button = new ImageButton(texture(texture), x, y, width, height, onPress);
        button.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        return button;
    }

    private static Identifier texture(String name) {
        // For example, "left.png" becomes easy_mob_spawn_control:textures/left.png.
        return Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/" + name);
    }
}

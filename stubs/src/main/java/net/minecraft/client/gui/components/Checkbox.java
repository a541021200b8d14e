// Plain stand-in of Minecraft's Checkbox for running Easy Mob Spawn Control here: a press toggles it and reports the new state.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private static final int BOX_SIZE = 17;

    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, int width, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, BOX_SIZE, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean selected);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private int maxWidth = Integer.MAX_VALUE;
        private boolean selected;
        private OnValueChange onValueChange = (checkbox, value) -> {
        };

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Checkbox build() {
            int textWidth = font.width(message);
            int width = Math.min(BOX_SIZE + (textWidth == 0 ? 0 : 4 + textWidth), maxWidth);
            return new Checkbox(x, y, width, message, selected, onValueChange);
        }
    }
}

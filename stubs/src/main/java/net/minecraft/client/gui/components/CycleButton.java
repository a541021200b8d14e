// Plain stand-in of Minecraft's CycleButton for running Easy Mob Spawn Control here: each press moves to the next value.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final boolean displayOnlyValue;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
            Function<T, Component> valueStringifier, boolean displayOnlyValue) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.value = value;
        this.valueStringifier = valueStringifier;
        this.displayOnlyValue = displayOnlyValue;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        updateMessage();
    }

    /**
     * Always steps forward, unlike the game, which steps back while Shift is held and then calls
     * the button's value listener.
     */
    @Override
    public void onPress(InputWithModifiers input) {
        int index = values.indexOf(value);
        value = values.get((index + 1) % values.size());
        updateMessage();
    }

    private void updateMessage() {
        Component text = valueStringifier.apply(value);
        setMessage(displayOnlyValue ? text : Component.literal(name.getString() + ": " + text.getString()));
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();
        private boolean displayOnlyValue;

        Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            return new CycleButton<>(x, y, width, height, name, values, initialValue, valueStringifier, displayOnlyValue);
        }
    }
}

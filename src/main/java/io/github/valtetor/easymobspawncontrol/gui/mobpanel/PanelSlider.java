package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import io.github.valtetor.easymobspawncontrol.gui.ExtendedSlider;
import net.minecraft.network.chat.Component;

/**
 * The mob panel's slider: reports each value the player picks to onChange and takes its text from
 * valueMessage.
 */
public class PanelSlider extends ExtendedSlider {

    private final DoubleConsumer onChange;
    private final DoubleFunction<Component> valueMessage;

    public PanelSlider(int x, int y, int width, int height, double min, double max, double value, double step,
                       int precision, boolean drawString, DoubleConsumer onChange, DoubleFunction<Component> valueMessage) {
        // The callbacks are not set yet while the base constructor builds the first message, so
        // the text is built again once they are.
        super(x, y, width, height, Component.empty(), Component.empty(), min, max, value, step, precision, drawString);
        this.onChange = onChange;
        this.valueMessage = valueMessage;
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        if (valueMessage == null) return;
        setMessage(drawString ? valueMessage.apply(getValue()) : Component.empty());
    }

    @Override
    protected void applyValue() {
        onChange.accept(getValue());
    }
}

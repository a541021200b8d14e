package io.github.valtetor.easymobspawncontrol.gui;

import java.util.Locale;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Slider over minValue..maxValue that snaps to stepSize. The inherited value stays the 0..1 handle
 * position; getValue and setValue speak in the range.
 */
public class ExtendedSlider extends AbstractSliderButton {
    protected final Component prefix;
    protected final Component suffix;
    protected final double minValue;
    protected final double maxValue;
    protected final double stepSize;
    protected final int precision;
    protected final boolean drawString;

    public ExtendedSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                          double maxValue, double currentValue, double stepSize, int precision, boolean drawString) {
        super(x, y, width, height, Component.empty(), 0.0D);
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = stepSize;
        this.precision = precision;
        this.drawString = drawString;
        this.value = snap((currentValue - minValue) / (maxValue - minValue));
        updateMessage();
    }

    public double getValue() {
        return minValue + value * (maxValue - minValue);
    }

    /**
     * Clamps and snaps like a drag, but does not call applyValue: only the player's moves are
     * applied, so a field that sets the slider is not written back.
     */
    public void setValue(double value) {
        this.value = snap((value - minValue) / (maxValue - minValue));
        updateMessage();
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        // The handle is 8 wide, so its centre travels from 4 pixels in on the left to 4 in on the right.
        double old = this.value;
        this.value = snap((mouseX - (getX() + 4)) / (getWidth() - 8));
        if (this.value != old) {
            applyValue();
        }
        updateMessage();
    }

    /**
     * Clamps a 0..1 position and moves it to the nearest step counted from minValue. With 0..10
     * and a step of 2, a position of 0.33 (3.3) becomes 0.4 (4).
     */
    private double snap(double position) {
        position = Math.max(0.0D, Math.min(1.0D, position));
        if (stepSize <= 0) return position;
        double steps = Math.round(position * (maxValue - minValue) / stepSize);
        return Math.min(1.0D, steps * stepSize / (maxValue - minValue));
    }

    @Override
    protected void updateMessage() {
        if (!drawString) {
            setMessage(Component.empty());
            return;
        }
        String number = String.format(Locale.ROOT, "%." + precision + "f", getValue());
        setMessage(Component.empty().append(prefix).append(number).append(suffix));
    }

    @Override
    protected void applyValue() {
    }
}

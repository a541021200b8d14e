package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * One or more value rows, each a slider with an optional text field, under an optional title.
 *
 * <p>Carries a reset and an optional help tooltip. The rows are built through {@link #row()} and
 * wired by the caller; this class only lays them out and round-trips the values.
 */
public class SliderGroup extends AbstractMobPanelContent {

    /** Height of a row's label band, and of the header band. */
    private static final int LABEL_ROW = 20;

    /** Width of a row's value box. */
    private static final int FIELD_WIDTH = 45;

    /** Width taken from a boxed row's slider: the box plus the gap before it. */
    private static final int FIELD_RESERVED = 22 + FIELD_WIDTH;

    /** The shared heading drawn above the rows; may be {@code null}. */
    private final Supplier<Component> title;

    /** Colour of the group heading; {@code null} for plain text. Ignored when there is no heading. */
    private final Supplier<Integer> titleColor;

    /** Runs after any row changes; may be {@code null}. */
    private final Runnable afterChange;

    /**
     * One value: an optional label above a slider, with an optional value box beside it.
     */
    public static final class Row {

        Component label;
        DoubleFunction<Integer> labelColor;
        double min;
        double max;
        double defaultValue;
        double step;
        int precision;
        /** Whether the slider draws its value text. */
        boolean drawString = true;
        boolean arrowHint;
        boolean hasField;
        /**
         * Lets typed values go past max, up to fieldMax, while the slider stays within min..max.
         */
        boolean allowBeyond;
        /** Upper bound for typed values when {@link #allowBeyond} is set. */
        double fieldMax = Double.NaN;
        DoubleFunction<Component> valueMessage;
        DoubleSupplier getter;
        DoubleConsumer setter;

        PanelSlider slider;
        EditBox field;
        int labelY;
        /**
         * The committed value, which may lie outside the slider range when typed beyond it.
         * value() and isModified() read this, not the slider.
         */
        double current;

        /** This row's full height: its slider, plus its label band when it carries one. */
        int rowHeight() {
            // A slider is 20 high, and layout adds a 2-pixel gap, so a labelled row takes 42 and
            // an unlabelled one takes 22.
            return (label != null ? LABEL_ROW : 0) + 20;
        }
    }

    /** Starts building a row. */
    public static RowBuilder row() {
        return new RowBuilder();
    }

    /** Fluent builder for a {@link Row}. */
    public static final class RowBuilder {

        private final Row row = new Row();

        public RowBuilder label(Component label) { row.label = label; return this; }
        public RowBuilder labelColor(DoubleFunction<Integer> labelColor) { row.labelColor = labelColor; return this; }
        public RowBuilder range(double min, double max) { row.min = min; row.max = max; return this; }
        public RowBuilder defaultValue(double defaultValue) { row.defaultValue = defaultValue; return this; }
        public RowBuilder step(double step) { row.step = step; return this; }
        public RowBuilder precision(int precision) { row.precision = precision; return this; }
        public RowBuilder noDrawString() { row.drawString = false; return this; }
        public RowBuilder arrowHint() { row.arrowHint = true; return this; }
        public RowBuilder field() { row.hasField = true; return this; }
        /**
         * Also turns the value box on, since beyond-range values can only be typed.
         */
        public RowBuilder fieldBeyond(double bound) { row.hasField = true; row.allowBeyond = true; row.fieldMax = bound; return this; }
        public RowBuilder valueMessage(DoubleFunction<Component> valueMessage) { row.valueMessage = valueMessage; return this; }
        public RowBuilder getter(DoubleSupplier getter) { row.getter = getter; return this; }
        public RowBuilder setter(DoubleConsumer setter) { row.setter = setter; return this; }
        /**
         * Returns the same Row every call, so one builder yields one row.
         */
        public Row build() { return row; }
    }

    private final List<Row> rows = new ArrayList<>();

    /** Set while a row's widgets are driven programmatically, to suppress their responders. */
    private boolean suppress;

    /**
     * @param title        shared heading, or {@code null} for none
     * @param titleColor   colour of the heading, or {@code null} for plain text
     * @param helpTooltip  tooltip for the help icon, or {@code null} for none
     * @param afterChange  run when any row changes, before the panel refresh; may be {@code null}
     */
    public SliderGroup(MobPanelHost host, Supplier<Component> title, Supplier<Integer> titleColor, Component helpTooltip, List<Row> rows, Runnable afterChange) {
        super(host);
        this.title = title;
        this.titleColor = titleColor;
        this.afterChange = afterChange;
        this.rows.addAll(rows);

        if (helpTooltip != null) addHelp(helpTooltip);
        // Every group gets a reset, whether or not it has a help icon.
        addReset();

        for (Row r : rows) {
            initRow(r);
        }
    }

    /** Wires one row's slider and, when it asks for one, its value box. */
    private void initRow(Row r) {
        // A row without a getter starts at its default. The slider gets a clamped seed while
        // current keeps the real value, so a 250% rate shows the slider at 100 and the box at 250.
        r.current = r.getter != null ? r.getter.getAsDouble() : r.defaultValue;
        double seed = clamp(r.current, r.min, r.max);

        if (r.valueMessage == null) {
            r.valueMessage = value -> Component.literal(format(value));
        }

        // Created at a placeholder position; setBounds places and sizes it.
        r.slider = new PanelSlider(0, 0, 100, 20, r.min, r.max, seed, r.step, r.precision, r.drawString, value -> onSliderChanged(r, value), r.valueMessage);
        widgets.add(r.slider);

        if (r.hasField) {
            r.field = new EditBox(Minecraft.getInstance().font, 0, 0, FIELD_WIDTH, 20, Component.empty());
            r.field.setValue(format(r.current));
            r.field.setResponder(text -> onFieldChanged(r, text));
            widgets.add(r.field);
        }
    }

    private void onSliderChanged(Row r, double value) {
        // The flag stops the programmatic box update below from re-entering as a typed change.
        if (suppress) return;
        r.current = value;
        if (r.setter != null) r.setter.accept(value);
        if (r.field != null) {
            suppress = true;
            // Moving the slider overwrites any beyond-range value typed earlier.
            r.field.setValue(format(value));
            suppress = false;
        }
        if (afterChange != null) afterChange.run();
        host.refreshPanel();
    }

    private void onFieldChanged(Row r, String text) {
        // Blank text, and partial text such as "-", commits nothing, so the last committed value
        // stays in effect.
        if (suppress || text.isBlank()) return;
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException ignored) {
            // Not a number (yet): the value commits once the text parses.
            return;
        }
        // With beyond allowed, typing 500 commits 500 while typing 200000 commits 100000. The box
        // text is not rewritten to the clamped value.
        double top = r.allowBeyond ? r.fieldMax : r.max;
        value = clamp(value, r.min, top);
        r.current = value;
        if (r.setter != null) r.setter.accept(value);
        suppress = true;
        r.slider.setValue(value);
        suppress = false;
        // The commit hook runs before the refresh so the rebuilt panel sees the committed draft.
        if (afterChange != null) afterChange.run();
        host.refreshPanel();
    }

    /** The current value of the {@code index}-th row. */
    public double value(int index) {
        return rows.get(index).current;
    }

    /** Header band height: none when untitled and the first row carries a label. */
    private int extraHeader() {
        // For example, an untitled group with a labelled first row has no header band, so its
        // first label shares the row with the header icons.
        return (title == null && !rows.isEmpty() && rows.get(0).label != null) ? 0 : LABEL_ROW;
    }

    @Override
    public int height() {
        int h = extraHeader();
        // The 2 matches the 22-pixel step that setBounds uses per slider.
        for (Row r : rows) h += r.rowHeight() + 2;
        return h;
    }

    @Override
    public boolean visible() {
        return true;
    }

    @Override
    public void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        layoutHeaderIcons();

        int cy = y + extraHeader();
        for (Row r : rows) {
            if (r.label != null) {
                r.labelY = cy;
                cy += LABEL_ROW;
            }
            // A boxed slider stops short of the box; an unboxed one fills the full width.
            int sliderW = r.hasField ? Math.max(40, width - FIELD_RESERVED) : width;
            r.slider.setX(x);
            r.slider.setY(cy);
            r.slider.setWidth(sliderW);
            if (r.field != null) {
                // The box sits flush with the right edge, FIELD_RESERVED minus FIELD_WIDTH to the
                // right of the slider.
                r.field.setX(x + width - FIELD_WIDTH);
                r.field.setY(cy);
            }
            cy += 22;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public boolean isModified() {
        for (Row r : rows) {
            // The tolerance absorbs rounding from the percent-to-fraction round trip. A spawn rate
            // of 100 or an all -1 spawn-data group counts as unmodified.
            if (Math.abs(r.current - r.defaultValue) > 1e-6) return true;
        }
        return false;
    }

    @Override
    public void reset() {
        for (Row r : rows) {
            // The setter receives the unclamped default, while the slider gets it clamped into its
            // range.
            r.current = r.defaultValue;
            if (r.setter != null) r.setter.accept(r.defaultValue);
            suppress = true;
            r.slider.setValue(clamp(r.defaultValue, r.min, r.max));
            if (r.field != null) r.field.setValue(format(r.defaultValue));
            suppress = false;
        }
        // Runs once after all rows are reset. Unlike a row edit, no panel refresh follows here.
        if (afterChange != null) afterChange.run();
    }

    @Override
    public void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, float partialTick) {
        if (title != null) {
            int color = titleColor != null ? titleColor.get() : 0xFFFFFFFF;
            g.text(font, title.get(), x, y + 6, color);
        }

        // Each label sits on its own row, in its own colour, above its slider.
        for (Row r : rows) {
            if (r.label == null) continue;
            // Each label colour is computed from its own row's committed value.
            int color = r.labelColor != null ? r.labelColor.apply(r.current) : 0xFFFFFFFF;
            g.text(font, r.label, x, r.labelY + 6, color);
        }

        // Arrow hint centred between each row's slider and its box.
        for (Row r : rows) {
            if (!r.arrowHint || r.field == null) continue;
            // The midpoint of the gap between the slider's right edge and the box; a slider at x 0
            // with width 100 and a box at 122 puts the arrows at 111.
            int cx = (r.slider.getX() + r.slider.getWidth() + r.field.getX()) / 2;
            g.centeredText(font, Component.literal("←→"), cx, r.slider.getY() + r.slider.getHeight() / 2 - 3, 0xFFFFFFFF);
        }

        renderWidgets(g, mouseX, mouseY, partialTick);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String format(double value) {
        // Whole numbers print without a fraction, so 3.0 shows as "3" while 2.5 stays "2.5".
        if (Math.abs(value - Math.rint(value)) < 1.0e-9) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.valueOf(value);
    }
}

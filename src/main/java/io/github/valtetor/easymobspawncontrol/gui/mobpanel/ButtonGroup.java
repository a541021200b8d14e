/*
 * Wraps one vanilla button as a panel group whose visibility, enabled state and label come from
 * suppliers that are read again on each refresh. The button goes first in the shared widget list,
 * and the help icon, when a tooltip is given, follows it. setBounds places the header icons first,
 * then stretches the button across the remaining width. No reset icon is ever added, so the
 * inherited refresh only keeps the help icon shown.
 */
package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A single full-width action button with an optional help icon. */
public class ButtonGroup extends AbstractMobPanelContent {

    private final Button button;
    private final BooleanSupplier visibleWhen;
    private final BooleanSupplier activeWhen;
    private final Supplier<Component> label;

    /** @param helpTooltip optional question-mark hover description; null hides it */
    public ButtonGroup(MobPanelHost host,
                       Component helpTooltip,
                       BooleanSupplier visibleWhen,
                       BooleanSupplier activeWhen,
                       Supplier<Component> label,
                       Button.OnPress onPress) {
        super(host);
        // A null visibleWhen means the group is always shown and always takes space in the layout.
        this.visibleWhen = visibleWhen != null ? visibleWhen : () -> true;
        this.activeWhen = activeWhen;
        this.label = label;
        // The label is read once here and again on every refresh; the 180 width and zero position
        // hold only until the panel calls setBounds.
        this.button = Button.builder(label.get(), onPress).bounds(0, 0, 180, 20).build();
        // Index 0 keeps the button ahead of the help icon, which addHelp appends, in render and
        // event order.
        widgets.add(0, button);
        if (helpTooltip != null) addHelp(helpTooltip);
    }

    @Override public int height() {
        return ICON;
    }

    @Override public boolean visible() {
        return visibleWhen.getAsBoolean();
    }

    @Override public void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        layoutHeaderIcons();
        // Leave room for the help icon on the right.
        int buttonWidth = helpButton != null ? width - ICON : width;
        button.setX(x);
        button.setY(y);
        button.setWidth(buttonWidth);
    }

    @Override public void refresh() {
        super.refresh();
        button.visible = visible();
        // A null activeWhen leaves the button always clickable.
        button.active = activeWhen == null || activeWhen.getAsBoolean();
        button.setMessage(label.get());
    }

    @Override public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        renderWidgets(graphics, mouseX, mouseY, partialTick);
    }
}

package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.gui.ImageButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Shared plumbing for a content group: widget list, layout bounds and the header reset/help icons. */
public abstract class AbstractMobPanelContent implements MobPanelContent {

    /**
     * Side length of a header icon; each icon present reserves this much width from the right edge
     * of the group.
     */
    public static final int ICON = 20;
    public static final int HEADER = 20;

    protected final MobPanelHost host;
    protected final List<AbstractWidget> widgets = new ArrayList<>();

    protected ImageButton helpButton;
    protected ImageButton resetButton;

    protected int x;
    protected int y;
    protected int width;

    protected AbstractMobPanelContent(MobPanelHost host) {
        this.host = host;
    }

    protected static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/" + name);
    }

    /** Adds a help icon in the top right that shows {@code tooltip} on hover. */
    protected void addHelp(Component tooltip) {
        helpButton = new ImageButton(texture("help.png"), 0, 0, button -> {
        });
        helpButton.drawBackground = false;
        helpButton.setTooltip(Tooltip.create(tooltip));
        widgets.add(helpButton);
    }

    /** Adds a reset icon in the top right that reverts this group and refreshes the panel. */
    protected void addReset() {
        // Reverts first, so the panel refresh and this group's refresh both see reverted values;
        // the final refresh re-reads isModified, which normally hides this icon again.
        resetButton = new ImageButton(texture("back.png"), 0, 0, button -> {
            reset();
            host.refreshPanel();
            refresh();
        });
        resetButton.drawBackground = false;
        resetButton.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.reset_slider")));
        widgets.add(resetButton);
    }

    /** Positions the reset/help icons into the top-right of {@code (x, y, width)}. */
    protected void layoutHeaderIcons() {
        // Help takes the rightmost slot and reset moves one icon left only when help exists.
        // Example: x=10, width=200 gives help at 190 and reset at 170.
        int right = x + width - ICON;
        if (helpButton != null) {
            helpButton.setX(right);
            helpButton.setY(y);
            right -= ICON;
        }
        if (resetButton != null) {
            resetButton.setX(right);
            resetButton.setY(y);
        }
    }

    /**
     * Width left for the group title once the header icons are reserved.
     */
    protected int headerTextWidth() {
        // Example: width 200 with both icons leaves 160 for the title; with none it leaves the
        // full 200.
        int icons = (resetButton != null ? 1 : 0) + (helpButton != null ? 1 : 0);
        return width - icons * ICON;
    }

    @Override
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    @Override
    public void refresh() {
        if (resetButton != null) {
            // The reset icon shows only while the group reports a change to revert.
            resetButton.visible = isModified();
        }
        if (helpButton != null) {
            helpButton.visible = true;
        }
    }

    /** Renders each visible widget added to {@link #widgets}. */
    protected void renderWidgets(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets draw in list order, so later entries paint over earlier ones.
        for (AbstractWidget widget : widgets) {
            if (widget.visible) {
                widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
    }
}

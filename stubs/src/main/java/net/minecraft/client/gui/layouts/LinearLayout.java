// Plain stand-in of Minecraft's LinearLayout for running Easy Mob Spawn Control here: it keeps its children where they were placed.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements Layout {
    private final List<AbstractWidget> children = new ArrayList<>();

    public LinearLayout(int width, int height, Orientation orientation) {
    }

    public <T extends AbstractWidget> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(visitor);
    }

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }
}

// Plain stand-in of Minecraft's AdvancementNode for running Easy Mob Spawn Control here.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AdvancementNode {
    private final AdvancementHolder holder;
    @Nullable
    private final AdvancementNode parent;
    private final List<AdvancementNode> children = new ArrayList<>();

    public AdvancementNode(AdvancementHolder holder, @Nullable AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
        // Links itself into the parent's children here, a step Minecraft leaves to
        // AdvancementTree.
        if (parent != null) parent.children.add(this);
    }

    public AdvancementHolder holder() {
        return holder;
    }

    @Nullable
    public AdvancementNode parent() {
        return parent;
    }

    public Iterable<AdvancementNode> children() {
        return children;
    }
}

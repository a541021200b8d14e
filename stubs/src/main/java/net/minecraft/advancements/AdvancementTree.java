// Plain stand-in of Minecraft's AdvancementTree for running Easy Mob Spawn Control here: the advancements by id.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new LinkedHashMap<>();

    /** Adds the advancements; parents must come before their children. */
    public void addAll(Collection<AdvancementHolder> holders) {
        for (AdvancementHolder holder : holders) {
            AdvancementNode parent = holder.value().parent().map(nodes::get).orElse(null);
            nodes.put(holder.id(), new AdvancementNode(holder, parent));
        }
    }

    public Collection<AdvancementNode> nodes() {
        return nodes.values();
    }

    @Nullable
    public AdvancementNode get(Identifier id) {
        return nodes.get(id);
    }
}

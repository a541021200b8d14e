// Plain stand-in of Minecraft's ServerAdvancementManager for running Easy Mob Spawn Control here: a few of the game's
// advancements.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();
    private final AdvancementTree tree = new AdvancementTree();

    /**
     * Seven advancements are fixed here with literal English titles and empty descriptions, while
     * the game's manager loads advancements from data packs on reload and uses translated titles.
     */
    public ServerAdvancementManager() {
        add("story/root", null, "Minecraft");
        add("story/mine_stone", "story/root", "Stone Age");
        add("adventure/root", null, "Adventure");
        add("adventure/kill_a_mob", "adventure/root", "Monster Hunter");
        add("nether/root", null, "Nether");
        add("end/root", null, "The End");
        add("end/kill_dragon", "end/root", "Free the End");
        tree.addAll(advancements.values());
    }

    private void add(String path, @Nullable String parent, String title) {
        Identifier id = Identifier.withDefaultNamespace(path);
        Advancement advancement = new Advancement(Optional.ofNullable(parent).map(Identifier::withDefaultNamespace),
                Optional.of(new DisplayInfo(Component.literal(title), Component.empty())));
        advancements.put(id, new AdvancementHolder(id, advancement));
    }

    @Nullable
    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    public AdvancementTree tree() {
        return tree;
    }
}

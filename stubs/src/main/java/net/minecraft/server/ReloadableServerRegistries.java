// Plain stand-in of Minecraft's ReloadableServerRegistries for running Easy Mob Spawn Control here: only the entity
// loot tables, each a plain list of items with count ranges.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();

        public Holder() {
            table("zombie", Items.ROTTEN_FLESH, 0, 2);
            table("skeleton", Items.BONE, 0, 2, Items.ARROW, 0, 2);
            table("creeper", Items.GUNPOWDER, 0, 2);
            table("spider", Items.STRING, 0, 2);
            table("enderman", Items.ENDER_PEARL, 0, 1);
            // The game's witch table also has several more items besides gunpowder, such as
            // redstone, glowstone and sugar.
            table("witch", Items.GUNPOWDER, 0, 2);
            table("pillager", Items.ARROW, 0, 2);
            table("vindicator", Items.EMERALD, 0, 1);
            // Only the emerald is listed here, while the game's evoker table also always drops a
            // totem of undying.
            table("evoker", Items.EMERALD, 0, 1);
            table("ravager");
            table("zombified_piglin", Items.ROTTEN_FLESH, 0, 1, Items.GOLD_NUGGET, 0, 1);
            table("ghast", Items.GUNPOWDER, 0, 2, Items.GHAST_TEAR, 0, 1);
            table("blaze", Items.BLAZE_ROD, 0, 1);
            table("cow", Items.LEATHER, 0, 2, Items.BEEF, 1, 3);
            table("pig", Items.PORKCHOP, 1, 3);
            table("sheep", Items.MUTTON, 1, 2, Items.WHITE_WOOL, 1, 1);
            table("chicken", Items.FEATHER, 0, 2, Items.CHICKEN, 1, 1);
            table("wolf");
            table("bat");
            table("squid", Items.INK_SAC, 1, 3);
            table("cod", Items.COD, 1, 1);
            table("ender_dragon");
        }

        /** items: item, min, max, item, min, max, ... */
        private void table(String entity, Object... items) {
            List<LootTable.Entry> entries = new ArrayList<>();
            for (int i = 0; i < items.length; i += 3) {
                entries.add(new LootTable.Entry((Item) items[i], (Integer) items[i + 1], (Integer) items[i + 2]));
            }
            lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("entities/" + entity)), new LootTable(entries));
        }

        /** The table, or an empty one for an unknown key, as the game does. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }

        public Set<ResourceKey<LootTable>> getKeys() {
            return lootTables.keySet();
        }
    }
}

// Plain stand-in of Minecraft's LootTable for running Easy Mob Spawn Control here: a plain list of items, each dropped
// with a count drawn from its range.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<Entry> entries;

    public LootTable(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> entries() {
        return entries;
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Entry entry : entries) {
            int count = entry.min() + random.nextInt(entry.max() - entry.min() + 1);
            if (count > 0) stacks.add(new ItemStack(entry.item(), count));
        }
        return stacks;
    }

    public record Entry(Item item, int min, int max) {
    }
}

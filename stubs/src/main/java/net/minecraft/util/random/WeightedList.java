// Plain stand-in of Minecraft's WeightedList for running Easy Mob Spawn Control here: only what the mod and spawn pass call.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        this.totalWeight = this.items.stream().mapToInt(Weighted::weight).sum();
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) {
        return new WeightedList<>(items);
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Picks an entry with chance weight/total; empty when the list is empty or every weight is 0. */
    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int roll = random.nextInt(totalWeight);
        for (Weighted<E> w : items) {
            roll -= w.weight();
            if (roll < 0) return Optional.of(w.value());
        }
        return Optional.empty();
    }
}

// Plain stand-in of Fabric API's BiomeModification for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public final class BiomeModification {
    private final Identifier id;

    BiomeModification(Identifier id) {
        this.id = id;
    }

    public BiomeModification add(ModificationPhase phase, Predicate<BiomeSelectionContext> selector,
                                 BiConsumer<BiomeSelectionContext, BiomeModificationContext> modifier) {
        BiomeModifications.MODIFIERS.add(new BiomeModifications.Modifier(id, phase, selector, modifier));
        return this;
    }
}

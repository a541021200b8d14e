// Plain stand-in of Minecraft's AttributeSupplier for running Easy Mob Spawn Control here: an entity type's default values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
    private final Map<Attribute, Double> values = new LinkedHashMap<>();

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return values.containsKey(attribute.value());
    }

    /** Throws for an attribute the type does not have, as the game does. */
    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = values.get(attribute.value());
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    public void forEach(BiConsumer<Holder<Attribute>, Double> action) {
        values.forEach((attribute, value) -> action.accept(holders.get(attribute), value));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final AttributeSupplier supplier = new AttributeSupplier();

        public Builder add(Holder<Attribute> attribute, double value) {
            supplier.holders.put(attribute.value(), attribute);
            supplier.values.put(attribute.value(), value);
            return this;
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public AttributeSupplier build() {
            // Hands out the builder's own supplier, so a later add on this builder still changes
            // it, while the game's builder freezes after build and throws on any further change.
            return supplier;
        }
    }
}

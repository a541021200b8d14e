package io.github.valtetor.easymobspawncontrol.variants;

import io.github.valtetor.easymobspawncontrol.gates.GateCondition;
import io.github.valtetor.easymobspawncontrol.gates.GateContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * A named outcome applied to a mob when its conditions all match.
 * The same variant id can be referenced by the equipment, attribute
 * and drop sections.
 */
public final class SpawnVariant {

    /**
     * Key under the entity's custom data where the matched variant id is stamped.
     */
    public static final String NBT_TAG = "easy_msc_spawn_variant";

    public String id;
    public int priority;
    public String mob;
    public List<String> dimensions;
    public List<GateCondition> conditions = new ArrayList<>();

    /**
     * Parsed form of dimensions, built on the first appliesTo call and kept after that. Being
     * transient keeps Gson from writing it, and copy() leaves it unset.
     */
    private transient Set<Identifier> dimensionCache;

    /** Needs a non-blank id and at least one condition, all of them valid. */
    public boolean isValid() {
        if (this.id == null || this.id.isBlank()) return false;
        if (this.conditions == null || this.conditions.isEmpty()) return false;
        for (final GateCondition condition : this.conditions) {
            if (condition == null || !condition.isValid()) return false;
        }
        return true;
    }

    /** Null/empty = all dimensions; an identifier may be the wildcard "*". */
    public boolean appliesTo(final Identifier dimension) {
        if (this.dimensions == null || this.dimensions.isEmpty() || this.dimensions.contains("*")) {
            return true;
        }
        if (this.dimensionCache == null) {
            final Set<Identifier> parsed = new HashSet<>();
            for (final String id : this.dimensions) {
                // Strings that don't parse are dropped; if none parse, the variant matches no
                // dimension.
                final Identifier location = id == null ? null : Identifier.tryParse(id);
                if (location != null) {
                    parsed.add(location);
                }
            }
            this.dimensionCache = parsed;
        }
        return this.dimensionCache.contains(dimension);
    }

    /** ALL must hold. */
    public boolean test(final GateContext context) {
        for (final GateCondition condition : this.conditions) {
            // Null entries are skipped here, though isValid rejects them. An empty list passes.
            if (condition != null && !condition.test(context)) return false;
        }
        return true;
    }

    public SpawnVariant copy() {
        final SpawnVariant copy = new SpawnVariant();
        copy.id = this.id;
        copy.priority = this.priority;
        copy.mob = this.mob;
        copy.dimensions = this.dimensions == null ? null : new ArrayList<>(this.dimensions);
        copy.conditions = new ArrayList<>();
        if (this.conditions != null) {
            for (final GateCondition condition : this.conditions) {
                // Each condition goes through its own copy(), and the copy always gets a fresh
                // list.
                copy.conditions.add(condition == null ? null : condition.copy());
            }
        }
        return copy;
    }
}

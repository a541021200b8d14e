/*
 * Turns a stored gate definition into arrays and a dimension set that callers can read without
 * further lookups. The constructor resolves the dimension ids, copies each condition group into an
 * array, flattens all conditions into one array and records whether any of them needs a player.
 * The test method treats the groups as alternatives, each of which needs all its conditions.
 * appliesTo reads the resolved set, where an empty set stands for every dimension.
 */
package io.github.valtetor.easymobspawncontrol.gates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A runtime gate resolved from stored definitions. */
public final class CompiledGate {
    public final GateDefinition definition;
    public final Set<ResourceKey<Level>> dimensions;
    public final GateCondition[][] groups;
    /** Every condition in all groups. */
    public final GateCondition[] conditions;
    /** Whether any condition needs a player. */
    public final boolean requiresPlayer;

    public CompiledGate(GateDefinition def) {
        definition = def;
        dimensions = resolveDimensions(def.dimensions);
        List<List<GateCondition>> sourceGroups = def.effectiveGroups();
        groups = new GateCondition[sourceGroups.size()][];
        List<GateCondition> flat = new ArrayList<>();
        boolean player = false;
        for (int index = 0; index < sourceGroups.size(); index++) {
            List<GateCondition> group = sourceGroups.get(index);
            // A null group becomes an empty array, which test counts as satisfied, so the gate
            // then always passes.
            groups[index] = group == null ? new GateCondition[0] : group.toArray(new GateCondition[0]);
            if (group != null) {
                flat.addAll(group);
            }
        }
        conditions = flat.toArray(new GateCondition[0]);
        // Null entries are skipped, so requiresPlayer is true only if a real condition asks for a
        // player.
        for (GateCondition condition : conditions) {
            if (condition != null && condition.requiresPlayer()) {
                player = true;
                break;
            }
        }
        requiresPlayer = player;
    }

    /** True when any group is fully satisfied; a gate without groups always passes. */
    public boolean test(GateContext ctx) {
        // A definition with no groups has nothing to fail, so it passes.
        if (groups.length == 0) {
            return true;
        }
        for (GateCondition[] group : groups) {
            boolean satisfied = true;
            for (GateCondition condition : group) {
                // Null conditions are ignored, so a group that holds only nulls passes.
                if (condition != null && !condition.test(ctx)) {
                    satisfied = false;
                    break;
                }
            }
            if (satisfied) {
                return true;
            }
        }
        return false;
    }

    public boolean appliesTo(ResourceKey<Level> dimension) {
        // An empty set only comes from a "*" id, so here it means every dimension.
        return dimensions.isEmpty() || dimensions.contains(dimension);
    }

    // -- internals --------------------------------------------------------

    /** Parses dimension ids; "*" means all dimensions, nothing valid means the overworld. */
    private static Set<ResourceKey<Level>> resolveDimensions(List<String> ids) {
        Set<ResourceKey<Level>> result = new HashSet<>();
        if (ids == null || ids.isEmpty()) {
            result.add(Level.OVERWORLD);
            return result;
        }
        List<ResourceKey<Level>> parsed = new ArrayList<>();
        for (String id : ids) {
            // A "*" anywhere wins, even after earlier ids: for ["minecraft:the_nether", "*"] the
            // result is the empty set.
            if ("*".equals(id)) {
                return Set.of();
            }
            if (id == null) {
                continue;
            }
            Identifier location = Identifier.tryParse(id);
            if (location != null) {
                parsed.add(ResourceKey.create(Registries.DIMENSION, location));
            }
        }
        // If every id was null or failed to parse, the result is the overworld, just as for a null
        // or empty list.
        if (parsed.isEmpty()) {
            result.add(Level.OVERWORLD);
        } else {
            result.addAll(parsed);
        }
        return result;
    }
}

package io.github.valtetor.easymobspawncontrol.gates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;

/**
 * One spawn gate.
 */
public final class GateDefinition {

    /** Unique identifier. */
    public String id;

    /** Gate mode; {@code null} makes the definition invalid. */
    public GateMode mode = GateMode.GATE;

    /** Dimension ids the gate applies to. */
    public List<String> dimensions;

    /** Subject mobs. {@code null} applies to every mob. */
    public MobSelector availability;

    /** Condition groups. */
    public List<List<GateCondition>> groups = new ArrayList<>();

    /** Single-group form, used when {@link #groups} is empty; {@link #copy} folds it into groups. */
    public List<GateCondition> conditions;

    /**
     * Null availability applies the gate to every mob.
     */
    public boolean appliesTo(EntityType<?> type) {
        return availability == null || availability.matches(type);
    }

    /** Same matching by raw mob id string. */
    public boolean appliesTo(String mobId) {
        return availability == null || availability.matches(mobId);
    }

    /** {@link #groups} when non-empty, otherwise {@link #conditions} as a single group. */
    public List<List<GateCondition>> effectiveGroups() {
        // Non-empty groups take precedence, and conditions is then ignored.
        if (groups != null && !groups.isEmpty()) return groups;
        if (conditions != null && !conditions.isEmpty()) {
            List<List<GateCondition>> single = new ArrayList<>();
            // The copy keeps callers from editing conditions through the returned group.
            single.add(new ArrayList<>(conditions));
            return single;
        }
        // Nothing in either form leaves the gate with no groups.
        return groups == null ? List.of() : groups;
    }

    /** Validity of id, mode, availability and every condition. */
    public boolean isValid() {
        if (id == null || id.isBlank()) return false;
        if (mode == null) return false;
        if (availability != null && !availability.isValid()) return false;
        for (List<GateCondition> group : effectiveGroups()) {
            // A null group or a null condition makes the whole gate invalid.
            if (group == null) return false;
            for (GateCondition condition : group) {
                if (condition == null || !condition.isValid()) return false;
            }
        }
        return true;
    }

    /** Deep copy with the conditions normalized into groups. */
    public GateDefinition copy() {
        GateDefinition copy = new GateDefinition();
        copy.id = id;
        copy.mode = mode;
        // Lists are copied, and availability is copied through its own copy().
        copy.dimensions = dimensions == null ? null : new ArrayList<>(dimensions);
        copy.availability = availability == null ? null : availability.copy();
        copy.groups = new ArrayList<>();
        for (List<GateCondition> group : effectiveGroups()) {
            List<GateCondition> groupCopy = new ArrayList<>();
            // A null group becomes an empty group in the copy.
            if (group != null) {
                for (GateCondition condition : group) {
                    groupCopy.add(condition == null ? null : condition.copy());
                }
            }
            copy.groups.add(groupCopy);
        }
        copy.conditions = null; // normalized into groups
        return copy;
    }
}

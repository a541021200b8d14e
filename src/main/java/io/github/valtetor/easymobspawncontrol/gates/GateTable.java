/*
 * Compiles gate definitions and mob assignments into a lookup from each registered entity type to
 * the gates guarding it, built once by compile and then only read through forType and isEmpty.
 * compile makes one CompiledGate per definition and shares that object across every type whose
 * assignments name it. For each type, assignments are checked in list order, and each distinct
 * gate id that has a definition is kept once.
 */
package io.github.valtetor.easymobspawncontrol.gates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

/**
 * The compiled gate graph: for every mob type, the gates assigned to it.
 * Empty when no assignment matches any registered mob type.
 */
public final class GateTable {

    /**
     * Returned by compile whenever nothing ends up assigned, so no empty map is built in that
     * case.
     */
    public static final GateTable EMPTY = new GateTable(Map.of());

    private final Map<EntityType<?>, CompiledGate[]> byType;

    private GateTable(Map<EntityType<?>, CompiledGate[]> byType) {
        this.byType = byType;
    }

    public boolean isEmpty() {
        return byType.isEmpty();
    }

    /** Gates guarding this mob, or null if none do. */
    public CompiledGate[] forType(EntityType<?> entityType) {
        return byType.get(entityType);
    }

    public static GateTable compile(Map<String, GateDefinition> definitions, List<GateAssignment> assignments) {
        if (definitions == null || definitions.isEmpty() || assignments == null || assignments.isEmpty()) {
            return EMPTY;
        }

        Map<String, CompiledGate> compiled = new HashMap<>();
        for (GateDefinition definition : definitions.values()) {
            compiled.put(definition.id, new CompiledGate(definition));
        }

        // Keyed by reference identity, which works because each registered EntityType is a single
        // instance.
        Map<EntityType<?>, CompiledGate[]> table = new IdentityHashMap<>();
        for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
            List<CompiledGate> guards = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (GateAssignment assignment : assignments) {
                if (assignment.mobs == null || !assignment.mobs.matches(entityType)) continue;
                // A gate reached twice for one type, say once by tag and once by category, is kept
                // once, at the position of its first matching assignment.
                if (!seen.add(assignment.gate)) continue;
                CompiledGate gate = compiled.get(assignment.gate);
                // Assignments naming a gate id that has no definition are skipped without error.
                if (gate != null) {
                    guards.add(gate);
                }
            }
            if (!guards.isEmpty()) {
                table.put(entityType, guards.toArray(new CompiledGate[0]));
            }
        }

        // If no type gathered any gate, EMPTY is returned, so isEmpty reports true.
        return table.isEmpty() ? EMPTY : new GateTable(table);
    }
}

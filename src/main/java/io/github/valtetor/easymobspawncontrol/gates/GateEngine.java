package io.github.valtetor.easymobspawncontrol.gates;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Enforcement entry point for gates.
 *
 * <p>{@link #rebuild} swaps one {@link GateTable} reference, so spawn checks read a coherent
 * snapshot.
 */
public final class GateEngine {

    /**
     * Volatile so a rebuild on one thread is visible to spawn checks on others.
     */
    private static volatile GateTable table = GateTable.EMPTY;

    // Written only from rebuild; read on spawn checks.
    private static volatile boolean enabled;

    private GateEngine() {
    }

    /** Rebuilds the gate table; an empty table when gates are disabled. */
    public static synchronized void rebuild(boolean gatesEnabled,
                                            Map<String, GateDefinition> definitions,
                                            List<GateAssignment> assignments) {
        // Synchronized so concurrent rebuilds cannot interleave their two writes.
        enabled = gatesEnabled;
        table = gatesEnabled ? GateTable.compile(definitions, assignments) : GateTable.EMPTY;
    }

    /** True when gates are enabled and at least one is compiled. */
    public static boolean hasGates() {
        return enabled && !table.isEmpty();
    }

    /** Whether gates were enabled at the last rebuild. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static GateTable table() {
        return table;
    }

    /**
     * Whether a pending spawn is denied: the first applicable gate that fails decides.
     */
    public static boolean denies(ServerLevelAccessor accessor, EntityType<?> entityType, BlockPos pos,
                                 EntitySpawnReason spawnType) {
        // Reading the field once keeps the whole check on one table even if a rebuild runs
        // meanwhile.
        GateTable snapshot = table;
        if (!enabled || snapshot.isEmpty()) return false;

        CompiledGate[] gates = snapshot.forType(entityType);
        if (gates == null || gates.length == 0) return false;

        GateContext context = GateContext.get();
        // This resets the thread's shared context, so each lazy value is resolved at most once
        // across all gates.
        context.set(accessor, entityType, pos, spawnType);
        GateProgress progress = GateProgress.get();
        // Gates run in the table's order. The first failure denies, and gates after it neither run
        // nor unlock.
        for (CompiledGate gate : gates) {
            if (!gate.appliesTo(context.level().dimension())) continue;
            // Player-dependent gates are skipped, not failed, when no player is near.
            if (gate.requiresPlayer && context.player() == null) continue;
            // Unlock gates that are already unlocked are skipped
            if (gate.definition.mode == GateMode.UNLOCK
                    && progress != null && progress.isUnlocked(gate.definition.id)) continue;
            if (!gate.test(context)) {
                return true;
            }
            // A passing unlock gate stays unlocked
            if (gate.definition.mode == GateMode.UNLOCK && progress != null) {
                // The unlock is recorded even if a later gate goes on to deny this spawn.
                progress.unlock(gate.definition.id);
            }
        }
        return false;
    }

    /** Convenience overload for {@link ServerLevel} callers. */
    public static boolean denies(ServerLevel level, EntityType<?> entityType, BlockPos pos,
                                  EntitySpawnReason spawnType) {
        return denies((ServerLevelAccessor) level, entityType, pos, spawnType);
    }
}

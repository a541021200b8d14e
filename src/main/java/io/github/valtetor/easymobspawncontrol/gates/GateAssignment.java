/*
 * Binds a gate name to a mob selector. It is valid only when the name is non-blank and the
 * selector is present and valid. A copy gets its own copy of the selector.
 */
package io.github.valtetor.easymobspawncontrol.gates;

/** Binds a mob selector to a named gate. */
public final class GateAssignment {
    public String gate;
    public MobSelector mobs;

    public boolean isValid() {
        return gate != null && !gate.isBlank() && mobs != null && mobs.isValid();
    }

    public GateAssignment copy() {
        GateAssignment copy = new GateAssignment();
        copy.gate = gate;
        copy.mobs = mobs == null ? null : mobs.copy();
        return copy;
    }
}

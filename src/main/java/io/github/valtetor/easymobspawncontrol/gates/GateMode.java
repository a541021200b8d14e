package io.github.valtetor.easymobspawncontrol.gates;

import java.util.Locale;

/** How a gate applies to the mobs assigned to it. */
public enum GateMode {
    GATE,
    /** Also parsed from {@code "latched"}. */
    UNLOCK;

    /**
     * Null or unrecognised values fall back to GATE. Matching ignores case using the root locale.
     */
    public static GateMode parse(String value) {
        if (value == null) return GATE;
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "unlock", "latched" -> UNLOCK;
            default -> GATE;
        };
    }
}

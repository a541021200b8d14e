package io.github.valtetor.easymobspawncontrol.gates;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the gates file: the enabled toggle, the per-dimension gate centers, and every gate.
 */
public final class GateFile {

    public int version = 1;

    /** Master switch. Defaults on. */
    public boolean enabled = true;

    /** Per-dimension-id {@code [x, z]} gate center; {@code (0, 0)} by default. */
    public Map<String, double[]> centers = new LinkedHashMap<>();

    public List<GateDefinition> gates = new ArrayList<>();

    public GateFile() {
        // Default centers at the origin for the three vanilla dimensions; Storage.gateCenter
        // supplies a dimension's center.
        centers.put("minecraft:overworld", new double[] { 0, 0 });
        centers.put("minecraft:the_nether", new double[] { 0, 0 });
        centers.put("minecraft:the_end", new double[] { 0, 0 });
    }
}

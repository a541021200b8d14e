// Plain stand-in of Fabric API's ModificationPhase for running Easy Mob Spawn Control here: phases run in this order.
package net.fabricmc.fabric.api.biome.v1;

public enum ModificationPhase {
    ADDITIONS,
    REMOVALS,
    REPLACEMENTS,
    POST_PROCESSING
}

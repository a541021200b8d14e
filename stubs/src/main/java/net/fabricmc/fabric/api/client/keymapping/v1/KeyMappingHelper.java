// Plain stand-in of Fabric API's KeyMappingHelper for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** The stand-in's KeyMapping already registers itself by name when created. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}

// Plain stand-in of Forge's @Mod for compiling Easy Mob Spawn Control's leftover Forge-era files here: only what they use.
package net.minecraftforge.fml.common;

import net.minecraftforge.api.distmarker.Dist;

public @interface Mod {
    @interface EventBusSubscriber {
        Dist[] value();
    }
}

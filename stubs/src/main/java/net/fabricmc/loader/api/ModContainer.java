// Plain stand-in of Fabric Loader's ModContainer for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}

// Plain stand-in of Fabric Loader's ModMetadata for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}

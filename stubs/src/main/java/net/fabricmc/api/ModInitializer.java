// Plain stand-in of Fabric Loader's ModInitializer for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

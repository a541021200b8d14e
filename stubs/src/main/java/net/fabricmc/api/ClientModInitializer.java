// Plain stand-in of Fabric Loader's ClientModInitializer for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}

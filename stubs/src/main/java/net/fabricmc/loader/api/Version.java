// Plain stand-in of Fabric Loader's Version for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}

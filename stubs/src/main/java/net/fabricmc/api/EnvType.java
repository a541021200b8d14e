// Plain stand-in of Fabric Loader's EnvType for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}

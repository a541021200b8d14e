// Plain stand-in of Forge's Dist for compiling Easy Mob Spawn Control's leftover Forge-era files here: only what they use.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

// Plain stand-in of Forge's LogicalSide for compiling Easy Mob Spawn Control's leftover Forge-era files here: only what they use.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}

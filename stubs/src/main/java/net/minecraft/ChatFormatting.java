// Plain stand-in of Minecraft's ChatFormatting for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    RED,
    WHITE
}

// Plain stand-in of Minecraft's CommandBuildContext for running Easy Mob Spawn Control here: passed to command registration, unused.
package net.minecraft.commands;

public interface CommandBuildContext {
}

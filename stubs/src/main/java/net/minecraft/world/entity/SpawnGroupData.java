// Plain stand-in of Minecraft's SpawnGroupData for running Easy Mob Spawn Control here.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

// Plain stand-in of Minecraft's LevelBasedPermissionSet for running Easy Mob Spawn Control here: a player's op level.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) {
    public static LevelBasedPermissionSet forLevel(PermissionLevel level) {
        return new LevelBasedPermissionSet(level);
    }
}

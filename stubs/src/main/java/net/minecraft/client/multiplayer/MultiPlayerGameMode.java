// Plain stand-in of Minecraft's MultiPlayerGameMode for running Easy Mob Spawn Control here: the local player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }
}

// Plain stand-in of Minecraft's ServerPlayerGameMode for running Easy Mob Spawn Control here: the player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }
}

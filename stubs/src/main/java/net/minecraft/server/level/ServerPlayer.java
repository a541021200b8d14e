// Plain stand-in of Minecraft's ServerPlayer for running Easy Mob Spawn Control here: a connected player whose chat
// messages are kept in a list.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final NameAndId nameAndId;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    /** Every message sent to this player, in order. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, NameAndId nameAndId) {
        super(level, nameAndId.id(), nameAndId.name());
        this.server = server;
        this.nameAndId = nameAndId;
        setPos(0.5, 64.0, 0.5);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** The source the player's chat commands run with, at the player's op level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(nameAndId).level().ordinal(), this::sendSystemMessage);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            level().removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            snapTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
        } else {
            snapTo(x, y, z, yRot, xRot);
        }
    }
}

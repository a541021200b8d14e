// Plain stand-in of Minecraft's PlayerList for running Easy Mob Spawn Control here: the connected players and the ops.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Holds players and op levels only in memory; the game also saves ops and sends packets.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PermissionLevel> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Connects the player and puts it into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.level().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.nameAndId().name().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Makes the player an op of level 4 (owners). */
    public void op(NameAndId nameAndId) {
        // Always level 4 here; the game uses the server's configured op permission level.
        op(nameAndId, PermissionLevel.OWNERS);
    }

    public void op(NameAndId nameAndId, PermissionLevel level) {
        ops.put(nameAndId.id(), level);
    }

    public void deop(NameAndId nameAndId) {
        ops.remove(nameAndId.id());
    }

    public boolean isOp(NameAndId nameAndId) {
        return ops.containsKey(nameAndId.id());
    }

    public PermissionLevel getOpLevel(NameAndId nameAndId) {
        return ops.getOrDefault(nameAndId.id(), PermissionLevel.ALL);
    }
}

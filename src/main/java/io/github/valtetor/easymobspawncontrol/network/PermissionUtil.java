/*
 * Decides whether a server player may use the mod's actions; the packet handlers ask it before
 * they act.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.github.valtetor.easymobspawncontrol.CommonConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PermissionUtil {
    public static boolean hasNoPermissions(ServerPlayer player, MinecraftServer server) {
        // The creative-mode rule is checked first, so a player outside creative is refused even
        // with a high permission level.
        if (CommonConfig.REQUIRE_CREATIVE && !player.gameMode.isCreative()) return true;

        PlayerList playerList = server.getPlayerList();
        // The level's ordinal is compared as a number with the configured minimum, and an equal
        // value passes.
        int permLevel = playerList.getServer().getProfilePermissions(player.nameAndId()).level().ordinal();

        return permLevel < CommonConfig.PERMISSION_LEVEL;
    }

    public static boolean hasPermissions(ServerPlayer player, MinecraftServer server) {
        return !hasNoPermissions(player, server);
    }
}

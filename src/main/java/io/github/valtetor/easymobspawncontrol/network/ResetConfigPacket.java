package io.github.valtetor.easymobspawncontrol.network;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.github.valtetor.easymobspawncontrol.Storage;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks the server to clear the chosen config groups. The ten flags follow the checkbox order of
 * ResetConfigScreen, which is also the wire order.
 */
public record ResetConfigPacket(boolean bannedMobs, boolean dimensionBans, boolean disabledSpawnTypes,
                                boolean biomeBans, boolean biomeSpawns, boolean biomeSpawnAssignments,
                                boolean spawnRules, boolean spawnRuleAssignments, boolean spawnRates,
                                boolean spawnCaps) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ResetConfigPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "reset_config"));

    /**
     * composite takes too few fields for ten flags, so each is written as one boolean in order.
     */
    public static final StreamCodec<ByteBuf, ResetConfigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.bannedMobs);
                buf.writeBoolean(p.dimensionBans);
                buf.writeBoolean(p.disabledSpawnTypes);
                buf.writeBoolean(p.biomeBans);
                buf.writeBoolean(p.biomeSpawns);
                buf.writeBoolean(p.biomeSpawnAssignments);
                buf.writeBoolean(p.spawnRules);
                buf.writeBoolean(p.spawnRuleAssignments);
                buf.writeBoolean(p.spawnRates);
                buf.writeBoolean(p.spawnCaps);
            },
            buf -> new ResetConfigPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the server thread. Clears the chosen groups as ResetConfigScreen does in
     * singleplayer, then reloads, for a sender who passes the permission check.
     */
    public void handle(ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer sender = context.player();
            if (sender == null) return;

            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer())) {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                return;
            }

            if (bannedMobs) Storage.saveBannedMobs(List.of());
            if (dimensionBans) Storage.saveDimensionBans(Map.of());
            if (disabledSpawnTypes) Storage.saveDisabledMobSpawnTypes(Map.of());
            if (biomeBans) Storage.saveBannedMobsByBiome(Map.of());
            if (biomeSpawns) Storage.saveBiomeSpawns(Map.of());
            if (biomeSpawnAssignments) Storage.saveBiomeSpawnAssignments(Map.of());
            if (spawnRules) Storage.saveSpawnRules(Map.of());
            if (spawnRuleAssignments) Storage.saveSpawnRuleAssignments(Map.of());
            // Spawn rates and caps go through their reset methods, as on the screen.
            if (spawnRates) Storage.resetSpawnRates();
            if (spawnCaps) Storage.resetToDefaultCaps();

            Storage.reload();
            ServerEventsHandler.updateSpawnCaps();
            sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.server_config_updated"));
        });
    }
}

package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Asks for per-mob-id entity counts in the sender's level: within radius blocks of the sender, or
 * in the whole level when radius is 0. The answer is a MobCountListPacket.
 */
public record MobCountListRequest(int radius) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MobCountListRequest> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "mob_count_list_request"));
    public static final StreamCodec<ByteBuf, MobCountListRequest> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, MobCountListRequest::radius, MobCountListRequest::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Counts the way the singleplayer branch of MobListManager.requestMobCounts does, on the
     * server thread, and only for a sender who passes the permission check.
     */
    public void handle(ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer sender = context.player();
            if (sender == null) return;

            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer())) {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                return;
            }

            ServerLevel level = sender.level();
            // The sender is left out of a radius count, as in singleplayer.
            Iterable<Entity> entities = radius > 0
                    ? level.getEntities(sender, sender.getBoundingBox().inflate(radius), entity -> true)
                    : level.getAllEntities();
            HashMap<String, Integer> counts = new HashMap<>();
            for (Entity entity : entities) {
                Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                if (id == null) continue;
                counts.merge(id.toString(), 1, Integer::sum);
            }
            FabricNetworkHandler.sendToClient(sender, new MobCountListPacket(radius, counts));
        });
    }
}

/*
 * Takes a list of entity type ids and, on the server, discards every non-player entity in all
 * loaded levels whose registry id matches one of them. The handler runs on the server executor and
 * checks permissions through PermissionUtil. A refused sender gets a chat message. Otherwise it
 * queues a second task that does the removal and reports the total count back to the sender.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.entity.player.Player;

public record RemoveEntitiesPacket(List<String> mobTypeIds) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RemoveEntitiesPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "remove_entities"));

    public static final StreamCodec<ByteBuf, RemoveEntitiesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), RemoveEntitiesPacket::mobTypeIds,
                    RemoveEntitiesPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer sender = context.player();
            if (sender == null) return;

            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer())) {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                return;
            }

            // The removal runs as a further task on the same executor, after the permission check
            // has passed.
            context.server().execute(() -> {
                int removedCount = 0;

                for (ServerLevel serverLevel : sender.level().getServer().getAllLevels()) {
                    // Copy first so removal doesn't disturb the level's entity iteration
                    List<Entity> entities = new ArrayList<>();
                    for (Entity entity : serverLevel.getAllEntities())
                        entities.add(entity);

                    // Each requested id scans the whole copied list, so the work grows as ids
                    // times entities in each level.
                    for (String mobTypeId : mobTypeIds) {
                        for (Entity entity : entities) {
                            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

                            // Entity types with no registry key can never match a requested id, so
                            // they are skipped.
                            if (key == null) continue;

                            String entityMobId = key.toString();

                            // Players are never removed, even when a player's type id is in the
                            // request.
                            if (entityMobId.equals(mobTypeId) && !(entity instanceof Player)) {
                                entity.remove(Entity.RemovalReason.DISCARDED);
                                removedCount++;
                            }
                        }
                    }
                }

                // With exactly one id, the id is added in parentheses after the count. For
                // example, one id and 3 removals give the translated count text followed by the id
                // in brackets. With zero or several ids, only the count text is sent.
                if (mobTypeIds.size() == 1) {
                    // The translated text is turned into a plain string on the server and then
                    // wrapped as a literal, so the client does not translate it again.
                    sender.sendSystemMessage(Component.literal(Component.translatable("easy_mob_spawn_control.sys_msg.entities_removed", removedCount).getString() + " (" + mobTypeIds.get(0) + ")"));
                } else {
                    sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.entities_removed", removedCount));
                }
            });
        });
    }
}

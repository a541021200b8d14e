/*
 * Defines a fieldless request for the structure list. On the server thread the handler checks
 * permissions, reads every key in the structure registry, sorts the ids as strings and sends them
 * back in a StructureListPacket. A refused player gets a chat message and no list.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record StructureListRequest() implements CustomPacketPayload {
    public static final Type<StructureListRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "structure_list_request"));
    public static final StreamCodec<ByteBuf, StructureListRequest> STREAM_CODEC = StreamCodec.unit(new StructureListRequest());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer sender = context.player();
            // Without a player there is no one to reply to, so the task ends silently.
            if (sender == null) return;

            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer())) {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                return;
            }

            try {
                List<String> structures = new ArrayList<>();

                // Ids sort in plain string order on the full text, so "a:z" comes before "b:a"
                // because the namespace is compared first.
                sender.level().getServer().registryAccess()
                        .lookupOrThrow(Registries.STRUCTURE)
                        .keySet()
                        .stream()
                        .map(Identifier::toString)
                        .sorted()
                        .forEach(structures::add);

                ServerPlayNetworking.send(sender, new StructureListPacket(structures));
            } catch (Exception e) {
                System.err.println("easy_mob_spawn_control: failed to get structure list.");
                e.printStackTrace();
            }
        });
    }
}

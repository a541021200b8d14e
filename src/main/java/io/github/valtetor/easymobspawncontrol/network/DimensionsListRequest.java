/*
 * Serverbound empty request for the list of dimensions. The server checks the sender's permission,
 * collects each key of the server's dimension registry as a string, makes sure the three vanilla
 * dimensions are present, and replies with a DimensionsListPacket. A player without permission
 * gets a translated chat message instead. If building the list fails, the error is only printed to
 * standard error and no reply is sent.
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

public record DimensionsListRequest() implements CustomPacketPayload {
    public final static Type<DimensionsListRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "dimensions_list_request"));
    /**
     * The record has no fields, so the codec writes nothing and decodes every packet to the same
     * shared instance.
     */
    public final static StreamCodec<ByteBuf, DimensionsListRequest> STREAM_CODEC = StreamCodec.unit(new DimensionsListRequest());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(final ServerPlayNetworking.Context handler) {
        handler.server().execute(() -> {
            final var sender = handler.player();
            if (sender == null) {
                return;
            }

            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer()))  {
                sender.sendSystemMessage(Component.translatable("easy_mob_spawn_control.sys_msg.no_permission"));
                return;
            }

            try {
                List<String> dimensionList = new ArrayList<>();
                
                for (var dimKey : sender.level().getServer().registryAccess().lookupOrThrow(Registries.DIMENSION).keySet()) {
                    dimensionList.add(dimKey.toString());
                }
                
                // Vanilla ids are appended only when the registry keys lack them, so no id appears
                // twice; the list keeps registry order followed by any added ids.
                var commonDims = new String[]{"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"};
                for (String dim : commonDims) {
                    if (!dimensionList.contains(dim)) {
                        dimensionList.add(dim);
                    }
                }
                
                var response = new DimensionsListPacket(dimensionList);
                ServerPlayNetworking.send(sender, response);
            } catch (Exception e) {
                System.err.println("easy_mob_spawn_control: failed to get dimensions list.");
                e.printStackTrace();
            }
        });
    }
}

/*
 * Serverbound request naming one entity type by its string id. The server looks the type up in the
 * entity registry, takes its default loot table id, and replies with the drop item ids from
 * ServerEventsHandler.getCachedLoot in a LootTableResponsePacket that echoes the mob id. Unknown
 * mob ids and entity types without a default loot table get no reply at all.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.github.valtetor.easymobspawncontrol.ServerEventsHandler;
import io.netty.buffer.ByteBuf;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record LootTableRequestPacket(String mobId) implements CustomPacketPayload {
    public final static Type<LootTableRequestPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "loot_table_request"));
    public final static StreamCodec<ByteBuf, LootTableRequestPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LootTableRequestPacket::mobId,
            LootTableRequestPacket::new
    );


    public void handle(final ServerPlayNetworking.Context handler) {
        handler.server().execute(() -> {
            final var player = handler.player();
            // Without a player in the context there is no one to reply to, so the request is
            // dropped.
            if (player == null) {
                return;
            }

            var type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mobId)).orElse(null);
            if (type == null) {
                return;
            }

            var lootLocation = type.getDefaultLootTable()
                    .map(ResourceKey::identifier)
                    .orElse(null);
            if (lootLocation == null) {
                return;
            }

            List<String> drops = ServerEventsHandler.getCachedLoot(lootLocation);
            // The mob id is sent back unchanged so that MobDropScreen can ignore replies meant for
            // a different mob.
            FabricNetworkHandler.sendToClient(player, new LootTableResponsePacket(mobId, drops));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

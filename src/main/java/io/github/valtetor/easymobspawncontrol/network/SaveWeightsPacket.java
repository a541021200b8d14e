/*
 * Carries a complete replacement weight map from a client to the server and applies it there.
 * encode writes each entry as a UTF string and an int, and the buffer constructor reads them back
 * in the same order. On the server, handle queues work that checks the sender's permissions, then
 * overwrites the stored weights and saves them to disk.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.github.valtetor.easymobspawncontrol.WeightStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SaveWeightsPacket {

    private final Map<String, Integer> weights;

    public SaveWeightsPacket(final Map<String, Integer> weights) {
        // Copying means later edits to the caller's map do not change what gets encoded.
        this.weights = new HashMap<>(weights);
    }

    public SaveWeightsPacket(final FriendlyByteBuf buf) {
        this.weights = buf.readMap(FriendlyByteBuf::readUtf, FriendlyByteBuf::readInt);
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.writeMap(weights, FriendlyByteBuf::writeUtf, FriendlyByteBuf::writeInt);
    }

    public static void handle(final SaveWeightsPacket msg, final Supplier<NetworkEvent.Context> ctx) {
        final NetworkEvent.Context context = ctx.get();
        // A packet arriving on the client is marked unhandled and ignored.
        if (!context.getDirection().getReceptionSide().isServer()) {
            context.setPacketHandled(false);
            return;
        }
        // The queued work runs on the main server thread, not the network thread, so the shared
        // map is changed there.
        context.enqueueWork(() -> {
            final ServerPlayer sender = context.getSender();
            if (sender == null) return;
            if (PermissionUtil.hasNoPermissions(sender, sender.level().getServer())) return;

            // Clearing before putAll drops keys missing from the packet while keeping the same map
            // object.
            WeightStorage.weights.clear();
            WeightStorage.weights.putAll(msg.weights);
            WeightStorage.save();
        });
        context.setPacketHandled(true);
    }
}

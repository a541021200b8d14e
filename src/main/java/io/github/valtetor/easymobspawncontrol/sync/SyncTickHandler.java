package io.github.valtetor.easymobspawncontrol.sync;

import io.github.valtetor.easymobspawncontrol.network.ClientSyncStreams;
import io.github.valtetor.easymobspawncontrol.network.SyncServerStreams;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Registers the per-tick drivers for both sides:
 *
 * <ul>
 *   <li>{@link ChunkSender#tickClients()} and {@link SyncServerStreams#tick()}
 *       at the end of each server tick.</li>
 *   <li>{@link ChunkSender#tickServers()} and {@link ClientSyncStreams#tick()}
 *       at the end of each client tick.</li>
 * </ul>
 *
 * <p>Disconnect hooks on each side clear the matching stream state.</p>
 */
public final class SyncTickHandler {

    private SyncTickHandler() {}

    public static void registerServer() {
        // Both drivers run once per server tick on the server thread, with ChunkSender first.
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            ChunkSender.tickClients();
            SyncServerStreams.tick();
        });
        // The player's UUID selects which per-player stream state is cleared.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SyncServerStreams.onPlayerDisconnect(handler.getPlayer().getUUID()));
    }

    /**
     * These are client-only Fabric events, so this class is registered only from client setup.
     */
    public static final class Client {
        public static void register() {
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                ChunkSender.tickServers();
                ClientSyncStreams.tick();
            });
            // A client has a single connection, so onDisconnect needs no player id.
            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                    ClientSyncStreams.onDisconnect());
        }
    }
}

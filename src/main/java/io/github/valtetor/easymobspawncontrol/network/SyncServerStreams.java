package io.github.valtetor.easymobspawncontrol.network;

import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.sync.ChunkSender;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshots;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Server side of the config-sync protocol.
 *
 * <p>Serves fetch requests by streaming the server's current snapshot to the
 * requesting player, and accepts chunked save transfers from players. A
 * completed save is verified and applied to the server's config.
 */
public final class SyncServerStreams {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Drop a partially-uploaded save once it is older than this. */
    private static final long INCOMING_TIMEOUT_MS = 30_000L;

    private static final AtomicLong TRANSFER_IDS = new AtomicLong(1);

    /** Assembly state for an in-flight save transfer, keyed by the sender's uuid. */
    private static final Map<UUID, Incoming> INCOMING = new HashMap<>();

    private SyncServerStreams() {}

    // ----- fetch -----

    /**
     * Starts streaming the server's snapshot back to {@code player} in response to
     * a fetch request. If a stream is already running for them, the request is
     * ignored.
     */
    public static void onFetchRequest(ServerPlayer player, MinecraftServer server) {
        final UUID key = player.getUUID();
        if (ChunkSender.isStreamingToClient(key)) {
            LOGGER.debug("EasyMSC: ignoring fetch request from {}, stream already active",
                    player.nameAndId().name());
            return;
        }

        byte[] payload = ConfigSnapshots.toBytes(ConfigSnapshots.latestFromServer());
        long transferId = TRANSFER_IDS.getAndIncrement();
        // direction 0 = fetch
        FabricNetworkHandler.sendToClient(player, new SyncResponsePacket(
                transferId, SyncRequestPacket.FETCH, ChunkSender.chunkCount(payload.length),
                payload.length, ConfigSnapshots.checksum(payload), true));

        boolean queued = ChunkSender.enqueueToClient(key, transferId, payload,
                (id, index, last, chunkData) ->
                        FabricNetworkHandler.sendToClient(player,
                                new SyncChunkPacket(id, index, chunkData)));
        if (!queued) {
            LOGGER.warn("EasyMSC: failed to queue fetch stream for {}", player.nameAndId().name());
        }
    }

    // ----- save -----

    /** Begins accepting a save transfer from {@code player}, unless one is already in progress. */
    public static void onSaveRequest(ServerPlayer player) {
        final UUID key = player.getUUID();
        Incoming existing = INCOMING.get(key);
        if (existing != null && !existing.isExpired()) {
            player.sendSystemMessage(Component.literal(
                    "EasyMSC: another config transfer is already in progress."));
            return;
        }
        if (existing != null) INCOMING.remove(key, existing);

        long transferId = TRANSFER_IDS.getAndIncrement();
        INCOMING.put(key, new Incoming(transferId, player.level().getServer()));
        // direction 1 = save
        FabricNetworkHandler.sendToClient(player, new SyncResponsePacket(
                transferId, SyncRequestPacket.SAVE, 0, 0, 0L, true));
    }

    /** Sends an explicit denial for a request that could not be honoured. */
    public static void respondDenied(ServerPlayer player, int direction) {
        FabricNetworkHandler.sendToClient(player, new SyncResponsePacket(
                -1L, direction, 0, 0, 0L, false));
    }

    /** Accumulates one chunk of an in-flight save from {@code sender}. */
    public static void onSaveChunk(ServerPlayer sender, SyncChunkUpPacket packet) {
        if (sender == null) return;
        final UUID key = sender.getUUID();
        Incoming incoming = INCOMING.get(key);
        if (incoming == null || incoming.transferId != packet.transferId()) {
            // Unsolicited or stale chunk.
            LOGGER.debug("EasyMSC: dropping unsolicited save chunk from {}", sender.nameAndId().name());
            return;
        }

        if (incoming.chunks.size() >= 4096 && !packet.last()) {
            // Hard guard against a misbehaving client keeping an open-ended
            // transfer alive.
            sender.sendSystemMessage(Component.literal("EasyMSC: config transfer aborted (too many chunks)."));
            INCOMING.remove(key, incoming);
            return;
        }

        incoming.chunks.put(packet.index(), packet.data());
        if (packet.last()) {
            INCOMING.remove(key, incoming);
            finishSave(sender, incoming, packet.checksum());
        }
    }

    /** Reassembles, verifies and applies a completed save. */
    private static void finishSave(ServerPlayer sender, Incoming incoming, long expectedChecksum) {
        byte[] payload = assemble(incoming.chunks);
        if (payload == null) {
            sender.sendSystemMessage(Component.literal("EasyMSC: config transfer aborted (missing chunks)."));
            return;
        }
        if (ConfigSnapshots.checksum(payload) != expectedChecksum) {
            sender.sendSystemMessage(Component.literal("EasyMSC: config transfer aborted (checksum mismatch)."));
            LOGGER.warn("EasyMSC: save stream checksum mismatch from {}", sender.nameAndId().name());
            return;
        }

        ConfigSnapshot snapshot = ConfigSnapshots.fromJson(new String(payload, StandardCharsets.UTF_8));
        if (snapshot == null) {
            sender.sendSystemMessage(Component.literal("EasyMSC: config transfer aborted (invalid data)."));
            return;
        }

        if (ConfigSnapshots.applyToServer(snapshot, sender.level().getServer())) {
            sender.sendSystemMessage(Component.translatable(
                    "easy_mob_spawn_control.sys_msg.server_config_updated"));
        } else {
            sender.sendSystemMessage(Component.literal("EasyMSC: config transfer aborted (invalid data)."));
        }
    }

    /** Stitches the chunk map into one array, or {@code null} if any index is missing. */
    private static byte[] assemble(Map<Integer, byte[]> chunks) {
        int total = 0;
        int count = 0;
        for (int i = 0; chunks.containsKey(i); i++) {
            total += chunks.get(i).length;
            count = i + 1;
        }
        if (count != chunks.size()) return null;
        byte[] out = new byte[total];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            byte[] part = chunks.get(i);
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    // ----- maintenance -----

    /** Expires stuck incoming saves. */
    public static void tick() {
        INCOMING.entrySet().removeIf(e -> {
            if (e.getValue().isExpired()) {
                LOGGER.warn("EasyMSC: incoming save transfer from {} timed out", e.getKey());
                return true;
            }
            return false;
        });
    }

    /** Forgets any per-player stream state when they disconnect. */
    public static void onPlayerDisconnect(UUID player) {
        INCOMING.remove(player);
        ChunkSender.cancelKey(player);
    }

    private static final class Incoming {
        final long transferId;
        final long createdAt = System.currentTimeMillis();
        final MinecraftServer server;
        final Map<Integer, byte[]> chunks = new HashMap<>();

        Incoming(long transferId, MinecraftServer server) {
            this.transferId = transferId;
            this.server = server;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - createdAt > INCOMING_TIMEOUT_MS;
        }
    }
}

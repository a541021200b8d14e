package io.github.valtetor.easymobspawncontrol.network;

import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.sync.ChunkSender;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshots;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * Client-side half of the config sync protocol (see {@link SyncRequestPacket}).
 *
 * Fetch: sends a fetch request, then reassembles the {@link SyncResponsePacket} header +
 * {@link SyncChunkPacket} chunks and hands the decoded {@link ConfigSnapshot} to the registered callback.
 *
 * Save: holds the given config bytes, sends a save request, and on the response header streams the
 * bytes up as {@link SyncChunkUpPacket}s via the shared {@link ChunkSender}.
 *
 * <p>At most one inbound transfer is active at a time; a stalled inbound transfer is
 * discarded after a timeout (checked from the client tick).
 */
@Environment(EnvType.CLIENT)
public final class ClientSyncStreams {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Pending outgoing save bytes, held between sending the save request and receiving the header. */
    private static byte[] pendingSave;

    /** Currently-active inbound fetch transfer, or {@code null}. */
    private static Inbound inbound;

    /** Callback to deliver the fetched snapshot to. */
    private static Consumer<ConfigSnapshot> fetchCallback;

    private ClientSyncStreams() {}

    // ---- Fetch ----

    /** Requests the live config from the server; {@code onSnapshot} is invoked with it when received. */
    public static void requestFetch(Consumer<ConfigSnapshot> onSnapshot) {
        // Only the latest callback is kept. A second fetch before the first reply replaces it, so
        // any reply goes to the newer callback.
        fetchCallback = onSnapshot;
        // Direction 0 is a fetch and 1 is a save; handleResponse branches on the same values.
        FabricNetworkHandler.sendToServer(new SyncRequestPacket(SyncRequestPacket.FETCH));
    }

    /**
     * Handles a response to either a fetch or a save request.
     *
     * <ul>
     *   <li>Denied ({@code allowed == false}): report the error and drop a pending save.</li>
     *   <li>Fetch response: prepare to assemble inbound chunks.</li>
     *   <li>Save response: start streaming the pending save bytes via {@link ChunkSender}.</li>
     * </ul>
     */
    public static void handleResponse(SyncResponsePacket response) {
        if (!response.allowed()) {
            // Only a denied save clears its state. After a denied fetch, fetchCallback stays set.
            if (response.direction() == SyncRequestPacket.SAVE) {
                pendingSave = null;
            }
            LOGGER.warn("EasyMSC: server denied config sync request");
            reportError("EasyMSC: server denied config sync (no permission or busy).");
            return;
        }

        if (response.direction() == SyncRequestPacket.SAVE) {
            startSaveStream(response.transferId());
        } else {
            startFetchStream(response);
        }
    }

    /** Prepares to assemble an inbound fetch transfer keyed by the server-assigned {@code transferId}. */
    private static void startFetchStream(SyncResponsePacket header) {
        // A repeated header for the active transfer keeps the chunks already received. A header
        // with any other id replaces the active transfer and discards its chunks.
        if (inbound != null && inbound.transferId == header.transferId()) {
            return; // duplicate
        }
        inbound = new Inbound(header.transferId(), header.totalChunks(), header.checksum());
    }

    /** Stores an inbound fetch chunk and completes the transfer once all chunks have arrived. */
    public static void handleChunk(SyncChunkPacket packet) {
        Inbound in = inbound;
        // Chunks that arrive with no active transfer, or with a stale id, are dropped.
        if (in == null || in.transferId != packet.transferId()) {
            return;
        }
        // A repeated index overwrites the earlier entry, so it is not counted twice toward
        // totalChunks.
        in.chunks.put(packet.index(), packet.data());
        if (in.isComplete()) {
            // The transfer is cleared before decoding, so a failed decode never leaves a finished
            // transfer active.
            inbound = null;
            finishFetch(in);
        }
    }

    private static void finishFetch(Inbound in) {
        // isComplete only counts entries; assemble is what checks that the indices run 0..n-1 with
        // no gaps.
        byte[] payload = assemble(in.chunks);
        if (payload == null) {
            reportError("EasyMSC: config transfer incomplete.");
            return;
        }
        if (ConfigSnapshots.checksum(payload) != in.checksum) {
            reportError("EasyMSC: config transfer corrupted (checksum mismatch).");
            return;
        }
        try {
            ConfigSnapshot snapshot = ConfigSnapshots.fromJson(new String(payload, StandardCharsets.UTF_8));
            if (snapshot == null) {
                reportError("EasyMSC: config transfer invalid.");
                return;
            }
            if (fetchCallback != null) {
                fetchCallback.accept(snapshot);
            }
        } catch (Exception t) {
            LOGGER.error("EasyMSC: failed to decode synced config", t);
            reportError("EasyMSC: config transfer corrupted (invalid data).");
        }
    }

    // ---- Save ----

    /** Queues {@code payload} (serialized config JSON) for upload to the server. */
    public static void requestSave(byte[] payload) {
        pendingSave = payload;
        FabricNetworkHandler.sendToServer(new SyncRequestPacket(SyncRequestPacket.SAVE));
    }

    private static void startSaveStream(long transferId) {
        byte[] payload = pendingSave;
        if (payload == null) {
            return;
        }
        // The bytes are consumed before streaming, so a repeated save header cannot upload them
        // twice.
        pendingSave = null;
        long checksum = ConfigSnapshots.checksum(payload);
        boolean started = ChunkSender.enqueueToServer("client", transferId, payload,
                (id, index, last, data) -> FabricNetworkHandler
                        .sendToServer(new SyncChunkUpPacket(id, index, data, last, last ? checksum : 0L)));
        // The "client" key is already streaming. The payload has been cleared above, so it is
        // dropped, not retried.
        if (!started) {
            reportError("EasyMSC: already transferring config, try again shortly.");
        }
    }

    // ---- Lifecycle ----

    /** Called from the client tick to expire stalled inbound transfers. */
    public static void tick() {
        Inbound in = inbound;
        // The age is measured from the header's arrival, not from the last chunk. Any transfer
        // still running after 30 s is dropped even if chunks are still arriving.
        if (in != null && in.isExpired()) {
            inbound = null;
            reportError("EasyMSC: config transfer timed out.");
        }
    }

    /** Cleans up all client-side transfer state, e.g. on disconnect. */
    public static void onDisconnect() {
        inbound = null;
        pendingSave = null;
        ChunkSender.cancelKey("client");
    }

    /**
     * Joins chunks in index order. For example, keys {0,1,2} with lengths 3,5,2 give 10 bytes at
     * offsets 0, 3 and 8. Keys {0,1,3} stop the scan at 2, and since 2 != 3 the result is null. An
     * empty map yields an empty array.
     */
    private static byte[] assemble(Map<Integer, byte[]> chunks) {
        int index = 0;
        int total = 0;
        while (chunks.containsKey(index)) {
            total += chunks.get(index).length;
            index++;
        }
        if (index != chunks.size()) {
            return null; // gaps
        }
        byte[] out = new byte[total];
        int offset = 0;
        for (int i = 0; i < index; i++) {
            byte[] chunk = chunks.get(i);
            System.arraycopy(chunk, 0, out, offset, chunk.length);
            offset += chunk.length;
        }
        return out;
    }

    /**
     * Errors are shown in the player's chat and dropped when there is no player. Exceptions are
     * swallowed so that reporting never breaks the caller.
     */
    private static void reportError(String message) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal(message));
            }
        } catch (Exception ignored) {}
    }

    /** An in-progress inbound fetch transfer. */
    private static final class Inbound {
        final long transferId;
        final int totalChunks;
        final long checksum;
        final long startedAt = System.currentTimeMillis();
        final Map<Integer, byte[]> chunks = new HashMap<>();

        Inbound(long transferId, int totalChunks, long checksum) {
            this.transferId = transferId;
            this.totalChunks = totalChunks;
            this.checksum = checksum;
        }

        boolean isComplete() {
            // With totalChunks of 0 or less, the first chunk already completes the transfer.
            return chunks.size() >= totalChunks;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - startedAt > 30000L;
        }
    }
}

package io.github.valtetor.easymobspawncontrol.sync;

import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Sends a payload as numbered chunks, a few per tick, so no single packet goes over the payload
 * size limit. Each key has at most one stream at a time: server-to-client streams are keyed by the
 * player's UUID and advanced by {@link #tickClients()} on the server tick, client-to-server streams
 * by a string and advanced by {@link #tickServers()} on the client tick.
 *
 * <p>The server loads this class too, so it holds no client types. The maps are concurrent because
 * disconnect hooks may cancel a stream from another thread.
 */
public final class ChunkSender {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * 16 KiB of data plus a header of at most 29 bytes keeps a SyncChunkUpPacket well under the
     * 32767-byte limit of a serverbound payload.
     */
    public static final int CHUNK_SIZE = 16 * 1024;

    /**
     * At 8 chunks per tick, the largest save the server accepts (4096 chunks) takes 512 ticks,
     * about 26 s, inside the 30 s timeout both sides give a transfer.
     */
    private static final int CHUNKS_PER_TICK = 8;

    private static final Map<UUID, Stream> TO_CLIENTS = new ConcurrentHashMap<>();
    private static final Map<String, Stream> TO_SERVER = new ConcurrentHashMap<>();

    private ChunkSender() {}

    /** Receives the chunks in index order; last is true only for the final one. */
    @FunctionalInterface
    public interface ChunkSink {
        void send(long transferId, int index, boolean last, byte[] data);
    }

    /** An empty payload still goes out as one empty chunk, so the receiver can complete. */
    public static int chunkCount(int totalBytes) {
        return Math.max(1, (totalBytes + CHUNK_SIZE - 1) / CHUNK_SIZE);
    }

    /** Returns false, and queues nothing, while the player already has a stream. */
    public static boolean enqueueToClient(UUID player, long transferId, byte[] payload, ChunkSink sink) {
        return TO_CLIENTS.putIfAbsent(player, new Stream(transferId, payload, sink)) == null;
    }

    /** Returns false, and queues nothing, while the key already has a stream. */
    public static boolean enqueueToServer(String key, long transferId, byte[] payload, ChunkSink sink) {
        return TO_SERVER.putIfAbsent(key, new Stream(transferId, payload, sink)) == null;
    }

    public static boolean isStreamingToClient(UUID player) {
        return TO_CLIENTS.containsKey(player);
    }

    /** Drops the player's stream; chunks not yet sent are never sent. */
    public static void cancelKey(UUID player) {
        TO_CLIENTS.remove(player);
    }

    /** Drops the key's client-to-server stream; chunks not yet sent are never sent. */
    public static void cancelKey(String key) {
        TO_SERVER.remove(key);
    }

    /** Server tick: advances every server-to-client stream. */
    public static void tickClients() {
        tick(TO_CLIENTS);
    }

    /** Client tick: advances every client-to-server stream. */
    public static void tickServers() {
        tick(TO_SERVER);
    }

    /**
     * A stream is removed once its last chunk is sent, or when sending throws, for example on a
     * closed connection.
     */
    private static <K> void tick(Map<K, Stream> streams) {
        for (Map.Entry<K, Stream> entry : streams.entrySet()) {
            Stream stream = entry.getValue();
            try {
                for (int i = 0; i < CHUNKS_PER_TICK && !stream.done(); i++) {
                    stream.sendNext();
                }
            } catch (Exception e) {
                LOGGER.warn("EasyMSC: chunk stream for {} failed and was dropped", entry.getKey(), e);
                streams.remove(entry.getKey(), stream);
                continue;
            }
            if (stream.done()) streams.remove(entry.getKey(), stream);
        }
    }

    private static final class Stream {
        final long transferId;
        final byte[] payload;
        final ChunkSink sink;
        final int total;
        int next;

        Stream(long transferId, byte[] payload, ChunkSink sink) {
            this.transferId = transferId;
            this.payload = payload;
            this.sink = sink;
            this.total = chunkCount(payload.length);
        }

        boolean done() {
            return next >= total;
        }

        void sendNext() {
            int index = next++;
            int from = index * CHUNK_SIZE;
            byte[] data = Arrays.copyOfRange(payload, from, Math.min(payload.length, from + CHUNK_SIZE));
            sink.send(transferId, index, index == total - 1, data);
        }
    }
}

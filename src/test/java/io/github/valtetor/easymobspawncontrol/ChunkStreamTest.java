/*
 * Drives ChunkSender's queues directly, with a sink that records every chunk it is handed. The
 * tests check how a payload is split into CHUNK_SIZE pieces, how many pieces go out per tick and
 * how only the last piece is flagged. They also check how a stream ends: by completion, by
 * cancellation or by a sink that throws. Client streams are keyed by player UUID and advanced by
 * tickClients; server streams are keyed by a string and advanced by tickServers.
 */
package io.github.valtetor.easymobspawncontrol;

import static io.github.valtetor.easymobspawncontrol.sync.ChunkSender.CHUNK_SIZE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import io.github.valtetor.easymobspawncontrol.sync.ChunkSender;
import org.junit.jupiter.api.Test;

/** The chunk splitting rules of the sync streams, as the stream code hands chunks to its sink. */
class ChunkStreamTest {
    private record Chunk(long transferId, int index, boolean last, byte[] data) {
    }

    /**
     * New for each test, since JUnit creates a fresh instance per test method.
     */
    private final List<Chunk> sent = new ArrayList<>();

    private void sink(long transferId, int index, boolean last, byte[] data) {
        sent.add(new Chunk(transferId, index, last, data));
    }

    private static byte[] bytes(int length) {
        byte[] payload = new byte[length];
        // Seeded by the length, so a given size gives the same bytes on every run.
        new Random(length).nextBytes(payload);
        return payload;
    }

    @Test
    void chunksGoOutInOrderAFewPerTickAndOnlyTheLastIsMarked() {
        UUID player = UUID.randomUUID();
        // 20 full chunks plus 5 bytes make 21 chunks; the first tick sends 8, so the loop needs
        // two more ticks, sending 8 and then 5.
        byte[] payload = bytes(20 * CHUNK_SIZE + 5);
        assertTrue(ChunkSender.enqueueToClient(player, 7, payload, this::sink));
        ChunkSender.tickClients();
        assertEquals(8, sent.size());
        while (ChunkSender.isStreamingToClient(player)) ChunkSender.tickClients();

        assertEquals(21, sent.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < sent.size(); i++) {
            Chunk chunk = sent.get(i);
            // Chunk i must carry index i and transfer id 7, and only index 20 may be flagged last.
            assertEquals(List.of(7L, i, i == 20), List.of(chunk.transferId(), chunk.index(), chunk.last()));
            joined.writeBytes(chunk.data());
        }
        assertEquals(5, sent.get(20).data().length);
        assertArrayEquals(payload, joined.toByteArray());
    }

    @Test
    void anEmptyPayloadIsOneEmptyLastChunkAndAFullLastChunkHasNoEmptyOneAfter() {
        ChunkSender.enqueueToServer("empty", 1, new byte[0], this::sink);
        ChunkSender.tickServers();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).last() && sent.get(0).data().length == 0);

        sent.clear();
        // Exactly two full chunks: the second carries the last flag itself, with no empty chunk
        // after it.
        ChunkSender.enqueueToServer("full", 2, bytes(2 * CHUNK_SIZE), this::sink);
        ChunkSender.tickServers();
        assertEquals(List.of(false, true), sent.stream().map(Chunk::last).toList());
        assertEquals(CHUNK_SIZE, sent.get(1).data().length);
    }

    @Test
    void aKeyHasOneStreamAtATimeAndCancelStopsIt() {
        UUID player = UUID.randomUUID();
        assertTrue(ChunkSender.enqueueToClient(player, 1, bytes(20 * CHUNK_SIZE), this::sink));
        // Refused while the first stream to the same player is still running.
        assertFalse(ChunkSender.enqueueToClient(player, 2, bytes(1), this::sink));
        ChunkSender.tickClients();
        ChunkSender.cancelKey(player);
        assertFalse(ChunkSender.isStreamingToClient(player));
        ChunkSender.tickClients();
        // Still the 8 chunks from the one tick before the cancel.
        assertEquals(8, sent.size());
        assertTrue(sent.stream().allMatch(chunk -> chunk.transferId() == 1 && !chunk.last()));

        assertTrue(ChunkSender.enqueueToServer("client", 3, bytes(20 * CHUNK_SIZE), this::sink));
        // Cancelled before any tick, so this stream sends nothing.
        ChunkSender.cancelKey("client");
        ChunkSender.tickServers();
        assertEquals(8, sent.size());
    }

    @Test
    void aStreamWhoseSendFailsIsDropped() {
        UUID player = UUID.randomUUID();
        ChunkSender.enqueueToClient(player, 1, bytes(20 * CHUNK_SIZE), (id, index, last, data) -> {
            sink(id, index, last, data);
            // The sink records index 2 and then throws, so chunks 0, 1 and 2 are kept and the
            // stream is dropped within that tick.
            if (index == 2) throw new IllegalStateException("connection closed");
        });
        ChunkSender.tickClients();
        assertFalse(ChunkSender.isStreamingToClient(player));
        assertEquals(3, sent.size());
    }
}

// Plain stand-in of Minecraft's ServerChunkCache for running Easy Mob Spawn Control here: the chunks within spawn range
// of the players, and the tick that runs the natural spawn pass over them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private boolean spawnEnemies = true;
    private boolean spawnFriendlies = true;
    @Nullable
    private NaturalSpawner.SpawnState lastSpawnState;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** False stops natural spawning in this level, as the game's spawn settings do. */
    public void setSpawnSettings(boolean spawnSettings) {
        this.spawnEnemies = spawnSettings;
        this.spawnFriendlies = spawnSettings;
    }

    @Nullable
    public NaturalSpawner.SpawnState getLastSpawnState() {
        return lastSpawnState;
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(level, pos));
    }

    public void tick() {
        tickChunks();
    }

    private void tickChunks() {
        if (level.players().isEmpty()) return;
        List<LevelChunk> spawningChunks = new ArrayList<>(collectSpawningChunks().values());
        NaturalSpawner.SpawnState state = NaturalSpawner.createState(spawningChunks.size(), level.getAllEntities(), level);
        this.lastSpawnState = state;
        List<MobCategory> categories = getSpawningCategories(state);
        Collections.shuffle(spawningChunks, new Random(level.random.nextLong()));
        for (LevelChunk chunk : spawningChunks) {
            NaturalSpawner.spawnForChunk(level, chunk, state, categories);
        }
    }

    /**
     * Which categories are tried this tick: monsters every tick, creatures (persistent) only when the game time is a
     * multiple of 400, as the game does.
     */
    private List<MobCategory> getSpawningCategories(NaturalSpawner.SpawnState state) {
        boolean spawnPersistent = level.getLevelData().getGameTime() % 400L == 0L;
        return NaturalSpawner.getFilteredSpawningCategories(state, spawnFriendlies, spawnEnemies, spawnPersistent);
    }

    private Map<ChunkPos, LevelChunk> collectSpawningChunks() {
        Map<ChunkPos, LevelChunk> result = new LinkedHashMap<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    ChunkPos pos = new ChunkPos(center.x() + dx, center.z() + dz);
                    if (playerIsCloseEnoughForSpawning(player, pos)) result.put(pos, getChunk(pos.x(), pos.z()));
                }
            }
        }
        return result;
    }

    /** The chunk's centre lies within 128 blocks of the player, horizontally. */
    public static boolean playerIsCloseEnoughForSpawning(Player player, ChunkPos pos) {
        double dx = pos.getMiddleBlockX() - player.getX();
        double dz = pos.getMiddleBlockZ() - player.getZ();
        return dx * dx + dz * dz < 16384.0;
    }
}

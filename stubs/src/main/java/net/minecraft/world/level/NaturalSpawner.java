// Plain stand-in of Minecraft's NaturalSpawner for running Easy Mob Spawn Control here: the game's natural spawn pass,
// with its methods, order and names, on the stand-in's flat world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

/**
 * Runs one natural spawn pass in the game's order: createState counts mobs,
 * getFilteredSpawningCategories keeps categories under their global cap, spawnForChunk tries each
 * category where a nearby player still has room, and afterSpawn adds each new mob to the counts.
 * The checks noted below are simpler than the game's.
 */
public final class NaturalSpawner {
    /** The chunk count one player's spawn range holds (17 x 17); caps scale with spawnable chunks over it. */
    private static final int MAGIC_NUMBER = 289;
    private static final MobCategory[] SPAWNING_CATEGORIES = Arrays.stream(MobCategory.values())
            .filter(category -> category != MobCategory.MISC).toArray(MobCategory[]::new);

    private NaturalSpawner() {
    }

    /** Counts the level's non-persistent mobs per category, globally and per nearby player. */
    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities, ServerLevel level) {
        SpawnState state = new SpawnState(spawnableChunkCount, level);
        for (Entity entity : entities) {
            if (entity instanceof Mob mob && (mob.isPersistenceRequired() || mob.requiresCustomPersistence())) continue;
            MobCategory category = entity.getType().getCategory();
            if (category == MobCategory.MISC) continue;
            if (entity instanceof Mob) state.addLocal(new ChunkPos(entity.blockPosition()), category);
            state.mobCategoryCounts.merge(category, 1, Integer::sum);
        }
        return state;
    }

    /** The categories tried this tick: friendly, hostile and persistent ones as asked, and only under their global cap. */
    public static List<MobCategory> getFilteredSpawningCategories(SpawnState state, boolean spawnFriendlies, boolean spawnEnemies, boolean spawnPersistent) {
        List<MobCategory> categories = new ArrayList<>(SPAWNING_CATEGORIES.length);
        for (MobCategory category : SPAWNING_CATEGORIES) {
            if ((spawnFriendlies || !category.isFriendly()) && (spawnEnemies || category.isFriendly())
                    && (spawnPersistent || !category.isPersistent()) && state.canSpawnForCategoryGlobal(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, List<MobCategory> categories) {
        for (MobCategory category : categories) {
            if (state.canSpawnForCategoryLocal(category, chunk.getPos())) {
                spawnCategoryForChunk(category, level, chunk, state::canSpawn, state::afterSpawn);
            }
        }
    }

    public static void spawnCategoryForChunk(MobCategory category, ServerLevel level, LevelChunk chunk, SpawnPredicate filter, AfterSpawnCallback callback) {
        BlockPos pos = getRandomPosWithin(level, chunk);
        if (pos.getY() >= Level.MIN_Y + 1) {
            spawnCategoryForPosition(category, level, chunk, pos, filter, callback);
        }
    }

    /** Up to three packs around pos, each of a type drawn from the spawn list at its first good spot. */
    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, ChunkAccess chunk, BlockPos pos, SpawnPredicate filter, AfterSpawnCallback callback) {
        StructureManager structureManager = level.structureManager();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        int y = pos.getY();
        BlockState state = level.getBlockState(pos);
        // The game skips a spot only when its block is a redstone conductor; here any block other
        // than air or water ends the search.
        if (!state.isAir() && !state.is(Blocks.WATER)) return;
        int spawned = 0;
        for (int attempt = 0; attempt < 3; attempt++) {
            int x = pos.getX();
            int z = pos.getZ();
            MobSpawnSettings.SpawnerData data = null;
            SpawnGroupData groupData = null;
            int groupSize = (int) Math.ceil(level.random.nextFloat() * 4.0F);
            int inGroup = 0;
            for (int i = 0; i < groupSize; i++) {
                x += level.random.nextInt(6) - level.random.nextInt(6);
                z += level.random.nextInt(6) - level.random.nextInt(6);
                BlockPos at = new BlockPos(x, y, z);
                double cx = x + 0.5;
                double cz = z + 0.5;
                Player player = level.getNearestPlayer(cx, y, cz, -1.0, false);
                if (player == null) continue;
                double distance = player.distanceToSqr(cx, y, cz);
                if (!isRightDistanceToPlayerAndSpawnPoint(level, chunk, at, distance)) continue;
                if (data == null) {
                    Optional<MobSpawnSettings.SpawnerData> drawn = getRandomSpawnMobAt(level, structureManager, generator, category, level.random, at);
                    if (drawn.isEmpty()) break;
                    data = drawn.get();
                    groupSize = data.count().sample(level.random);
                }
                if (isValidSpawnPostitionForType(level, category, structureManager, generator, data, at, distance)
                        && filter.test(data.type(), at, chunk)) {
                    Mob mob = getMobForSpawn(level, data.type());
                    if (mob == null) return;
                    mob.snapTo(cx, y, cz, level.random.nextFloat() * 360.0F, 0.0F);
                    if (isValidPositionForMob(level, mob, distance)) {
                        groupData = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.NATURAL, groupData);
                        spawned++;
                        inGroup++;
                        level.addFreshEntityWithPassengers(mob);
                        callback.run(mob, chunk);
                        if (spawned >= mob.getMaxSpawnClusterSize()) return;
                        if (mob.isMaxGroupSizeReached(inGroup)) break;
                    }
                }
            }
        }
    }

    /** At least 24 blocks from the player (every chunk counts as loaded here). */
    private static boolean isRightDistanceToPlayerAndSpawnPoint(ServerLevel level, ChunkAccess chunk, BlockPos pos, double distance) {
        return distance > 576.0;
    }

    private static boolean isValidSpawnPostitionForType(ServerLevel level, MobCategory category, StructureManager structureManager, ChunkGenerator generator,
                                                       MobSpawnSettings.SpawnerData data, BlockPos pos, double distance) {
        EntityType<?> type = data.type();
        if (type.getCategory() == MobCategory.MISC) return false;
        int despawn = type.getCategory().getDespawnDistance();
        // Unlike the game, this refuses far spots for every type, with no exception for types that
        // may spawn far from players, and no collision check on the type's spawn box follows at
        // the end.
        if (distance > (double) (despawn * despawn)) return false;
        if (!canSpawnMobAt(level, structureManager, generator, category, data, pos)) return false;
        if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)) return false;
        return SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, level.random);
    }

    @Nullable
    private static Mob getMobForSpawn(ServerLevel level, EntityType<?> type) {
        return type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob ? mob : null;
    }

    /** The decision on the mob at its spot: not too far, its own spawn rules and nothing in the way. */
    private static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distance) {
        int despawn = mob.getType().getCategory().getDespawnDistance();
        if (distance > (double) (despawn * despawn) && mob.removeWhenFarAway(distance)) return false;
        return mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) && mob.checkSpawnObstruction(level);
    }

    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level, StructureManager structureManager, ChunkGenerator generator,
                                                                             MobCategory category, RandomSource random, BlockPos pos) {
        // The game first drops most water ambient draws in biomes tagged for reduced water ambient
        // spawning; this stub draws straight from the list.
        Holder<Biome> biome = level.getBiome(pos);
        return mobsAt(level, structureManager, generator, category, pos, biome).getRandom(random);
    }

    private static boolean canSpawnMobAt(ServerLevel level, StructureManager structureManager, ChunkGenerator generator, MobCategory category,
                                         MobSpawnSettings.SpawnerData data, BlockPos pos) {
        for (Weighted<MobSpawnSettings.SpawnerData> entry : mobsAt(level, structureManager, generator, category, pos, null).unwrap()) {
            if (entry.value().equals(data)) return true;
        }
        return false;
    }

    private static WeightedList<MobSpawnSettings.SpawnerData> mobsAt(ServerLevel level, StructureManager structureManager, @Nullable ChunkGenerator generator,
                                                                    MobCategory category, BlockPos pos, @Nullable Holder<Biome> biome) {
        // The game hands monsters on nether fortress bricks the fortress's own list; that lookup
        // is not made here.
        Holder<Biome> at = biome != null ? biome : level.getBiome(pos);
        return generator != null ? generator.getMobsAt(at, structureManager, category, pos) : at.value().getMobSettings().getMobsToSpawn(category);
    }

    /** A random block of the chunk, from the world's bottom up to just above its surface, as the game picks it. */
    private static BlockPos getRandomPosWithin(Level level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        int x = pos.getMinBlockX() + level.random.nextInt(16);
        int z = pos.getMinBlockZ() + level.random.nextInt(16);
        // The top is a fixed sea level plus one, where the game reads the chunk's surface
        // heightmap at x and z.
        int top = Level.SEA_LEVEL + 1;
        return new BlockPos(x, Level.MIN_Y + level.random.nextInt(top - Level.MIN_Y + 1), z);
    }

    /** The game's spawns while a chunk is generated: creatures with CHUNK_GENERATION, one pack in a tenth of chunks. */
    public static void spawnMobsForChunkGeneration(ServerLevelAccessor levelAccessor, Holder<Biome> biome, ChunkPos chunkPos, RandomSource random) {
        WeightedList<MobSpawnSettings.SpawnerData> list = biome.value().getMobSettings().getMobsToSpawn(MobCategory.CREATURE);
        // The game takes this chance from the biome's creature probability and keeps adding packs
        // while the draw succeeds.
        if (list.isEmpty() || random.nextFloat() >= 0.1F) return;
        ServerLevel level = levelAccessor.getLevel();
        Optional<MobSpawnSettings.SpawnerData> drawn = list.getRandom(random);
        if (drawn.isEmpty()) return;
        MobSpawnSettings.SpawnerData data = drawn.get();
        int count = data.count().sample(random);
        SpawnGroupData groupData = null;
        int x = chunkPos.getMinBlockX() + random.nextInt(16);
        int z = chunkPos.getMinBlockZ() + random.nextInt(16);
        for (int i = 0; i < count; i++) {
            // A fixed height one above sea level, where the game looks for the column's top
            // non-colliding block.
            BlockPos pos = new BlockPos(x, Level.SEA_LEVEL + 1, z);
            if (SpawnPlacements.isSpawnPositionOk(data.type(), levelAccessor, pos)
                    && SpawnPlacements.checkSpawnRules(data.type(), levelAccessor, EntitySpawnReason.CHUNK_GENERATION, pos, random)
                    && data.type().create(level, EntitySpawnReason.CHUNK_GENERATION) instanceof Mob mob) {
                mob.snapTo(x + 0.5, pos.getY(), z + 0.5, random.nextFloat() * 360.0F, 0.0F);
                if (mob.checkSpawnRules(levelAccessor, EntitySpawnReason.CHUNK_GENERATION) && mob.checkSpawnObstruction(levelAccessor)) {
                    groupData = mob.finalizeSpawn(levelAccessor, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.CHUNK_GENERATION, groupData);
                    levelAccessor.addFreshEntityWithPassengers(mob);
                }
            }
            x = Math.max(chunkPos.getMinBlockX(), Math.min(chunkPos.getMinBlockX() + 15, x + random.nextInt(5) - random.nextInt(5)));
            z = Math.max(chunkPos.getMinBlockZ(), Math.min(chunkPos.getMinBlockZ() + 15, z + random.nextInt(5) - random.nextInt(5)));
        }
    }

    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, BlockPos pos, ChunkAccess chunk);
    }

    @FunctionalInterface
    public interface AfterSpawnCallback {
        void run(Mob mob, ChunkAccess chunk);
    }

    /** The mob counts of one spawn pass and the caps checked against them. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Map<MobCategory, Integer> mobCategoryCounts = new EnumMap<>(MobCategory.class);
        private final ServerLevel level;
        private final Map<ServerPlayer, Map<MobCategory, Integer>> playerMobCounts = new HashMap<>();

        SpawnState(int spawnableChunkCount, ServerLevel level) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.level = level;
        }

        public int getSpawnableChunkCount() {
            return spawnableChunkCount;
        }

        public Map<MobCategory, Integer> getMobCategoryCounts() {
            return mobCategoryCounts;
        }

        /** The level-wide cap: the category's per-chunk max, scaled by the spawnable chunks over 289. */
        public boolean canSpawnForCategoryGlobal(MobCategory category) {
            int cap = category.getMaxInstancesPerChunk() * spawnableChunkCount / MAGIC_NUMBER;
            return mobCategoryCounts.getOrDefault(category, 0) < cap;
        }

        /** The per-player cap: some player in range of the chunk still has room for the category. */
        public boolean canSpawnForCategoryLocal(MobCategory category, ChunkPos chunkPos) {
            for (ServerPlayer player : playersNear(chunkPos)) {
                int count = playerMobCounts.getOrDefault(player, Map.of()).getOrDefault(category, 0);
                if (count < category.getMaxInstancesPerChunk()) return true;
            }
            return false;
        }

        /**
         * Always true here; the game checks the spawn potential built from nearby mobs' charges.
         */
        private boolean canSpawn(EntityType<?> type, BlockPos pos, ChunkAccess chunk) {
            return true;
        }

        private void afterSpawn(Mob mob, ChunkAccess chunk) {
            MobCategory category = mob.getType().getCategory();
            mobCategoryCounts.merge(category, 1, Integer::sum);
            addLocal(new ChunkPos(mob.blockPosition()), category);
        }

        private void addLocal(ChunkPos chunkPos, MobCategory category) {
            for (ServerPlayer player : playersNear(chunkPos)) {
                playerMobCounts.computeIfAbsent(player, p -> new EnumMap<>(MobCategory.class)).merge(category, 1, Integer::sum);
            }
        }

        private List<ServerPlayer> playersNear(ChunkPos chunkPos) {
            List<ServerPlayer> near = new ArrayList<>();
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator() && ServerChunkCache.playerIsCloseEnoughForSpawning(player, chunkPos)) near.add(player);
            }
            return near;
        }
    }
}

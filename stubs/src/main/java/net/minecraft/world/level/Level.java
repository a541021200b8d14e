// Plain stand-in of Minecraft's Level for running Easy Mob Spawn Control here: a flat, blockless world (bedrock at y 48,
// ground up to y 63, air above; the ocean's floor at y 49 under water), its clock, weather, light, biomes and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** Sea level; land ground is y 63 and mobs stand at y 64. */
    public static final int SEA_LEVEL = 63;
    /** The world's bottom (bedrock). */
    public static final int MIN_Y = 48;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    protected final LevelData levelData;
    public final RandomSource random;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final EnvironmentAttributeSystem environmentAttributes = new EnvironmentAttributeSystem(this);
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, LevelData levelData, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.levelData = levelData;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed ^ dimension.identifier().hashCode());
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(id));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        return environmentAttributes;
    }

    // ---- time and weather

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    /** The overworld's time of day; every level shares the overworld's clock here. */
    public long getOverworldClockTime() {
        return levelData.getDayTime();
    }

    public boolean isRaining() {
        // Read straight from the level data, so rain starts and stops at once; the game fades its
        // rain level in and out and counts as raining only above a level of 0.2.
        return levelData.isRaining();
    }

    public boolean isThundering() {
        // The game also needs a thunder level above 0.9 and a dimension with sky light and no
        // ceiling, so there it is never thundering in the nether or the end; here the flags alone
        // decide, in any dimension.
        return levelData.isRaining() && levelData.isThundering();
    }

    @Override
    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public MoonPhase getMoonPhase() {
        return MoonPhase.byDayTime(getDayTime());
    }

    public float getMoonBrightness(BlockPos pos) {
        return getMoonPhase().brightness();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The game passes the loaded chunk's inhabited time as the third argument; here it is
        // always 0, as if no player had ever stayed in the chunk.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, getMoonBrightness(pos));
    }

    /** How far the sky light drops with the time of day and the weather (0 at noon, 11 at midnight). */
    public int getSkyDarken() {
        double d = getDayTime() / 24000.0 - 0.25;
        d -= Math.floor(d);
        double timeOfDay = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * Math.PI * 2.0)));
        // Rain and thunder each count at full strength as soon as their flag is set, and the value
        // is worked out on every call, where the game scales these factors by its fading weather
        // levels and caches the result each tick; at noon in rain, sun 1.0 times 0.6875 gives (1 -
        // 0.6875) * 11 = 3.4, so 3, and with thunder too, 5.
        double rain = isRaining() ? 1.0 - 5.0 / 16.0 : 1.0;
        double thunder = isThundering() ? 1.0 - 5.0 / 16.0 : 1.0;
        return (int) ((1.0 - sun * rain * thunder) * 11.0);
    }

    // ---- the flat world

    private boolean hasSkyLight() {
        return !NETHER.equals(dimension) && !END.equals(dimension);
    }

    private int groundTop(int x, int z) {
        return Biomes.at(dimension, x, z) == Biomes.OCEAN ? 49 : SEA_LEVEL;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return registryAccess.lookupOrThrow(Registries.BIOME).get(Biomes.at(dimension, pos.getX(), pos.getZ())).orElseThrow();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        int top = groundTop(pos.getX(), pos.getZ());
        if (y > SEA_LEVEL) return Blocks.AIR.defaultBlockState();
        if (y > top) return Blocks.WATER.defaultBlockState();
        if (y <= MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (NETHER.equals(dimension)) return Blocks.NETHERRACK.defaultBlockState();
        if (END.equals(dimension)) return Blocks.END_STONE.defaultBlockState();
        if (y < top - 3) return Blocks.STONE.defaultBlockState();
        if (Biomes.at(dimension, pos.getX(), pos.getZ()) != Biomes.PLAINS && Biomes.at(dimension, pos.getX(), pos.getZ()) != Biomes.FOREST) {
            return Blocks.SAND.defaultBlockState();
        }
        return y == top ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState();
    }

    /**
     * Fixed at 63 in every dimension; in the game the nether's sea level is 32.
     */
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is always 0 and sky light is 15 anywhere above the ground top, water
        // included, or 0 below it; the game's light engine spreads light from blocks such as
        // torches and dims sky light through water.
        if (layer == LightLayer.BLOCK) return 0;
        return hasSkyLight() && pos.getY() > groundTop(pos.getX(), pos.getZ()) ? 15 : 0;
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return getMaxLocalRawBrightness(pos, getSkyDarken());
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return hasSkyLight() && pos.getY() > SEA_LEVEL;
    }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Called by the entity when it is removed. */
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** A copy, so callers may remove entities while going through it. */
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    /**
     * Tests only whole entities; the game's version also adds the ender dragon's parts that pass
     * the predicate.
     */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) result.add(entity);
        }
        return result;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /** A negative distance means no limit; creativePlayers true leaves out creative players, spectators always. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            if (player.isSpectator() || creativePlayers && player.isCreative()) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }
}

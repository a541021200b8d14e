// Plain stand-in of Minecraft's SpawnPlacements for running Easy Mob Spawn Control here: per-type placement and
// spawn rules (the game's light, ground and water rules, on the stand-in's flat world).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    static {
        for (EntityType<?> type : new EntityType<?>[] {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER,
                EntityType.SPIDER, EntityType.ENDERMAN, EntityType.WITCH}) {
            register(type, Placement.ON_GROUND, SpawnPlacements::checkMonsterSpawnRules);
        }
        for (EntityType<?> type : new EntityType<?>[] {EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER,
                EntityType.RAVAGER, EntityType.BLAZE, EntityType.ZOMBIFIED_PIGLIN}) {
            register(type, Placement.ON_GROUND, SpawnPlacements::checkAnyLightMonsterSpawnRules);
        }
        register(EntityType.GHAST, Placement.ON_GROUND, (type, level, reason, pos, random) ->
                level.getDifficulty() != Difficulty.PEACEFUL && random.nextInt(20) == 0);
        for (EntityType<?> type : new EntityType<?>[] {EntityType.COW, EntityType.PIG, EntityType.SHEEP,
                EntityType.CHICKEN, EntityType.WOLF}) {
            register(type, Placement.ON_GROUND, (t, level, reason, pos, random) ->
                    level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK) && level.getMaxLocalRawBrightness(pos) > 8);
        }
        register(EntityType.BAT, Placement.ON_GROUND, (type, level, reason, pos, random) -> pos.getY() < 63
                && level.getMaxLocalRawBrightness(pos) <= random.nextInt(4));
        for (EntityType<?> type : new EntityType<?>[] {EntityType.SQUID, EntityType.COD}) {
            // The surface limit 63 is fixed here, with 50 being 13 below it; the game reads the
            // level's sea level instead.
            register(type, Placement.IN_WATER, (t, level, reason, pos, random) -> pos.getY() >= 50 && pos.getY() <= 63
                    && level.getBlockState(pos.below()).is(Blocks.WATER) && level.getBlockState(pos.above()).is(Blocks.WATER));
        }
    }

    private static void register(EntityType<?> type, Placement placement, SpawnPredicate predicate) {
        DATA_BY_TYPE.put(type, new Data(placement, predicate));
    }

    /** Whether the spot suits how the type stands: on solid ground with air around it, or in water. */
    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        Data data = DATA_BY_TYPE.get(type);
        if (data == null || data.placement == Placement.NO_RESTRICTIONS) return true;
        BlockState at = level.getBlockState(pos);
        if (data.placement == Placement.IN_WATER) return at.is(Blocks.WATER);
        BlockState below = level.getBlockState(pos.below());
        return !below.isAir() && !below.is(Blocks.WATER) && at.isAir() && level.getBlockState(pos.above()).isAir();
    }

    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || data.predicate.test(type, level, reason, pos, random);
    }

    public static boolean isDarkEnoughToSpawn(ServerLevelAccessor level, BlockPos pos, RandomSource random) {
        // The block-light limit of 0 and the 0 to 7 light test are fixed here; the game reads both
        // from the dimension type, and these are its overworld values.
        if (level.getBrightness(LightLayer.SKY, pos) > random.nextInt(32)) return false;
        if (level.getBrightness(LightLayer.BLOCK, pos) > 0) return false;
        int light = level.getLevel().isThundering() ? level.getMaxLocalRawBrightness(pos, 10) : level.getMaxLocalRawBrightness(pos);
        return light <= random.nextInt(8);
    }

    private static boolean checkMonsterSpawnRules(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL && isDarkEnoughToSpawn(level, pos, random);
    }

    private static boolean checkAnyLightMonsterSpawnRules(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL;
    }

    public enum Placement {
        ON_GROUND,
        IN_WATER,
        NO_RESTRICTIONS
    }

    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    private record Data(Placement placement, SpawnPredicate predicate) {
    }
}

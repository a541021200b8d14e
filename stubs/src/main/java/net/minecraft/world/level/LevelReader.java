// Plain stand-in of Minecraft's LevelReader for running Easy Mob Spawn Control here: only what the mod and the stand-in read.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelReader {
    Holder<Biome> getBiome(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    int getMaxLocalRawBrightness(BlockPos pos);

    int getMaxLocalRawBrightness(BlockPos pos, int skyDarken);

    boolean canSeeSky(BlockPos pos);
}

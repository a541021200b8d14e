// Plain stand-in of Minecraft's Blocks for running Easy Mob Spawn Control here: the blocks of the flat stand-in world.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    public static final Block BEDROCK = register("bedrock");
    public static final Block WATER = register("water");
    public static final Block SAND = register("sand");
    public static final Block NETHERRACK = register("netherrack");
    public static final Block END_STONE = register("end_stone");

    private static Block register(String id) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id)), new Block());
    }

    /** Loads the class, which registers every block. */
    public static void bootstrap() {
    }
}

// Plain stand-in of Minecraft's BuiltInRegistries for running Easy Mob Spawn Control here: the built-in registries of
// entity types, items, attributes and blocks, filled with the stand-in's small vanilla-like set.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig"));
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));

    static {
        Blocks.bootstrap();
        Items.bootstrap();
        Attributes.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** Loads the class, which fills every built-in registry. */
    public static void bootstrap() {
    }
}

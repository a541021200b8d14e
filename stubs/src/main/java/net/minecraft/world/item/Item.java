// Plain stand-in of Minecraft's Item for running Easy Mob Spawn Control here: stack size, durability, name key.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/**
 * Keeps only the maximum stack size, maximum damage and the name key built from Properties, unlike
 * the game's Item, which carries many more components.
 */
public class Item {
    private final int maxStackSize;
    private final int maxDamage;
    private final String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.descriptionId = "item." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private ResourceKey<Item> id;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A damageable item stacks to one. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}

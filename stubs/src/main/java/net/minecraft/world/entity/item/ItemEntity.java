// Plain stand-in of Minecraft's ItemEntity for running Easy Mob Spawn Control here: a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    /** Gone after five minutes, as in the game. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount >= 6000) discard();
    }

    public ItemStack getItem() {
        return item;
    }
}

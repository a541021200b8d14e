// Plain stand-in of Minecraft's EnderDragon for running Easy Mob Spawn Control here: its death ends its fight.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import org.jetbrains.annotations.Nullable;

public class EnderDragon extends Mob {
    @Nullable
    private EnderDragonFight dragonFight;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public void setDragonFight(@Nullable EnderDragonFight dragonFight) {
        this.dragonFight = dragonFight;
    }

    @Nullable
    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dragonFight != null) dragonFight.setDragonKilled(this);
    }
}

// Plain stand-in of Minecraft's Raider for running Easy Mob Spawn Control here: a monster that can join a raid.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class Raider extends Monster {
    @Nullable
    private Raid raid;
    private int wave;

    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(@Nullable Raid raid) {
        this.raid = raid;
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return raid == null && super.removeWhenFarAway(distance);
    }
}

// Plain stand-in of Minecraft's Raid for running Easy Mob Spawn Control here: waves of raiders that join the raid
// through joinRaid, with the game's signature, so the mod's mixin can refuse them.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class Raid {
    private final BlockPos center;
    private final Set<Raider> raiders = new LinkedHashSet<>();
    private int groupsSpawned;

    public Raid(BlockPos center) {
        this.center = center;
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getGroupsSpawned() {
        return groupsSpawned;
    }

    public Set<Raider> getAllRaiders() {
        return raiders;
    }

    /** Spawns the next wave at pos: pillagers and a vindicator, then a witch, evoker and ravager from wave 3. */
    public void spawnGroup(ServerLevel level, BlockPos pos) {
        int wave = ++groupsSpawned;
        List<EntityType<? extends Raider>> types = new ArrayList<>(List.of(EntityType.PILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR));
        if (wave >= 3) types.addAll(List.of(EntityType.WITCH, EntityType.EVOKER, EntityType.RAVAGER));
        for (EntityType<? extends Raider> type : types) {
            Raider raider = type.create(level, EntitySpawnReason.EVENT);
            if (raider != null) {
                joinRaid(level, wave, raider, pos, false);
            }
        }
    }

    public void joinRaid(ServerLevel level, int wave, Raider raider, @Nullable BlockPos pos, boolean isRecruited) {
        if (raiders.add(raider)) {
            raider.setCurrentRaid(this);
            raider.setWave(wave);
            if (!isRecruited && pos != null) {
                raider.setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
                raider.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
                level.addFreshEntityWithPassengers(raider);
            }
        }
    }
}

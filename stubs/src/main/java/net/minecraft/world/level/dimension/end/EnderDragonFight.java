// Plain stand-in of Minecraft's EnderDragonFight for running Easy Mob Spawn Control here: the end's dragon, made
// when a player is in the end, and the kill that ends the fight. tick() and the fields are what the mod's mixin uses.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import org.jetbrains.annotations.Nullable;

/**
 * A much smaller fight than the game's, with no boss bar, crystals, exit portal or respawn. While
 * players are present, it finds a live dragon or spawns one at 0, 128, 0. Killing the tracked
 * dragon only sets both flags.
 */
public class EnderDragonFight {
    private ServerLevel level;
    @Nullable
    private UUID dragonUUID;
    private boolean dragonKilled;
    private boolean previouslyKilled;
    private int ticksSinceDragonSeen;

    public EnderDragonFight(ServerLevel level) {
        this.level = level;
    }

    public void tick() {
        if (level.players().isEmpty() || dragonKilled) return;
        if (dragonUUID == null || ++ticksSinceDragonSeen >= 1200) {
            findOrCreateDragon();
            ticksSinceDragonSeen = 0;
        }
    }

    private void findOrCreateDragon() {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof EnderDragon dragon && dragon.isAlive()) {
                dragonUUID = dragon.getUUID();
                return;
            }
        }
        createNewDragon();
    }

    @Nullable
    private EnderDragon createNewDragon() {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level, EntitySpawnReason.EVENT);
        if (dragon == null) return null;
        dragon.setDragonFight(this);
        dragon.snapTo(0.0, 128.0, 0.0, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(dragon);
        dragonUUID = dragon.getUUID();
        return dragon;
    }

    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            previouslyKilled = true;
            dragonKilled = true;
        }
    }

    @Nullable
    public UUID getDragonUUID() {
        return dragonUUID;
    }

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }

    public boolean isDragonKilled() {
        return dragonKilled;
    }
}

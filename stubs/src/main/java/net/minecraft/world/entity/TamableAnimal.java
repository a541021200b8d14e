// Plain stand-in of Minecraft's TamableAnimal for running Easy Mob Spawn Control here: an animal a player can own.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable
    private UUID ownerUUID;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void tame(Player player) {
        this.ownerUUID = player.getUUID();
        setPersistenceRequired();
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        return level().getPlayerByUUID(ownerUUID);
    }
}

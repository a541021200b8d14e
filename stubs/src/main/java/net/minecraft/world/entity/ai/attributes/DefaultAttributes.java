// Plain stand-in of Minecraft's DefaultAttributes for running Easy Mob Spawn Control here: default values per living type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.PLAYER, 20.0, 0.1, 1.0);
        put(EntityType.BAT, 6.0, 0.7, 2.0);
        put(EntityType.BLAZE, 20.0, 0.23, 6.0);
        put(EntityType.CHICKEN, 4.0, 0.25, 2.0);
        put(EntityType.COD, 3.0, 0.7, 2.0);
        put(EntityType.COW, 10.0, 0.2, 2.0);
        put(EntityType.CREEPER, 20.0, 0.25, 2.0);
        put(EntityType.ENDER_DRAGON, 200.0, 0.7, 2.0);
        put(EntityType.ENDERMAN, 40.0, 0.3, 7.0);
        put(EntityType.EVOKER, 24.0, 0.5, 2.0);
        put(EntityType.GHAST, 10.0, 0.7, 2.0);
        put(EntityType.PIG, 10.0, 0.25, 2.0);
        put(EntityType.PILLAGER, 24.0, 0.35, 5.0);
        put(EntityType.RAVAGER, 100.0, 0.3, 12.0);
        put(EntityType.SHEEP, 8.0, 0.23, 2.0);
        put(EntityType.SKELETON, 20.0, 0.25, 2.0);
        put(EntityType.SPIDER, 16.0, 0.3, 2.0);
        put(EntityType.SQUID, 10.0, 0.7, 2.0);
        put(EntityType.VILLAGER, 20.0, 0.5, 2.0);
        put(EntityType.VINDICATOR, 24.0, 0.35, 5.0);
        put(EntityType.WITCH, 26.0, 0.25, 2.0);
        put(EntityType.WOLF, 8.0, 0.3, 4.0);
        put(EntityType.ZOMBIE, 20.0, 0.23, 3.0);
        put(EntityType.ZOMBIFIED_PIGLIN, 20.0, 0.23, 5.0);
    }

    /**
     * Every type gets the same eight attributes, attack damage included, so a cow or sheep has
     * attack damage here though the game's do not; game extras such as the zombie's armor of 2 and
     * follow range of 35 are missing.
     */
    private static void put(EntityType<?> type, double maxHealth, double speed, double attackDamage) {
        SUPPLIERS.put(type, AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE, attackDamage)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.SCALE)
                .build());
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }
}

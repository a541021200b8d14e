/*
 * Helpers that classify entity types, either as living or not, or by spawn category name.
 */
package io.github.valtetor.easymobspawncontrol;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

public class EntityUtil {

    /**
     * While a client world is loaded, a throwaway entity is created to test for LivingEntity. With
     * no world, or if creation fails, any category other than MISC counts as living.
     */
    public static boolean isLivingEntity(EntityType<?> type) {
        if (Minecraft.getInstance().level != null) {
            try {
                Entity entity = type.create(Minecraft.getInstance().level, EntitySpawnReason.COMMAND);
                return entity instanceof LivingEntity;
            } catch (Exception ex) {
                return type.getCategory() != MobCategory.MISC;
            }
        }
        return type.getCategory() != MobCategory.MISC;
    }

    /**
     * Returns the lowercase category name, for example "monster" for minecraft:zombie. Unknown or
     * malformed ids give "uncategorized".
     */
    public static String categoryNameById(String id) {
        try {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(id)).orElse(null);
            return type == null ? "uncategorized" : type.getCategory().getName().toLowerCase();
        } catch (Exception ex) {
            return "uncategorized";
        }
    }

}

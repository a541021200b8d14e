// Plain stand-in of Minecraft's EntityRenderDispatcher for running Easy Mob Spawn Control here: one plain renderer per kind of entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> entityRenderer = new EntityRenderer<>(EntityRenderState::new);
    private final EntityRenderer<LivingEntity, LivingEntityRenderState> livingRenderer = new EntityRenderer<>(LivingEntityRenderState::new);

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (entity instanceof LivingEntity ? livingRenderer : entityRenderer);
    }
}

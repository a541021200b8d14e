// Plain stand-in of Minecraft's EntityRenderer for running Easy Mob Spawn Control here: it makes an empty render state, draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    private final Supplier<S> stateFactory;

    EntityRenderer(Supplier<S> stateFactory) {
        this.stateFactory = stateFactory;
    }

    public final S createRenderState(T entity, float partialTick) {
        return stateFactory.get();
    }
}

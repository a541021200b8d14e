// Plain stand-in of Fabric API's AttachmentRegistry for running Easy Mob Spawn Control here: non-persistent types only.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    public static final class Builder<A> {
        public AttachmentType<A> buildAndRegister(Identifier id) {
            if (TYPES.containsKey(id)) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            AttachmentType<A> type = () -> id;
            TYPES.put(id, type);
            return type;
        }
    }
}

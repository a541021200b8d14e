// Plain stand-in of Fabric API's AttachmentTarget for running Easy Mob Spawn Control here: the game's Entity
// implements it and keeps the map; the data is not saved.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

public interface AttachmentTarget {
    /** The target's own attachment values (stand-in only). */
    Map<AttachmentType<?>, Object> fabric_attachments();

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) fabric_attachments().get(type);
    }

    /** Null removes the value. Returns the previous value. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? fabric_attachments().remove(type) : fabric_attachments().put(type, value));
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return fabric_attachments().containsKey(type);
    }
}

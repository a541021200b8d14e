// Plain stand-in of Fabric API's AttachmentType for running Easy Mob Spawn Control here: only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
    Identifier identifier();
}

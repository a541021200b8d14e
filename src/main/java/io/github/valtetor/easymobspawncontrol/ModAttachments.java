package io.github.valtetor.easymobspawncontrol;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;

/**
 * All three types register in static initializers when this class first loads. Their ids are
 * namespaced by the mod id.
 */
public class ModAttachments {
    // Marks mobs that were spawned as extra spawns
    public static final AttachmentType<Boolean> EXTRA_SPAWNED = AttachmentRegistry.<Boolean>builder()
            .buildAndRegister(Identifier.fromNamespaceAndPath(ModCommon.MODID, "extra_spawned"));
    // Marks mobs whose configured attributes were already applied
    public static final AttachmentType<Boolean> ATTRIBUTES_APPLIED = AttachmentRegistry.<Boolean>builder()
            .buildAndRegister(Identifier.fromNamespaceAndPath(ModCommon.MODID, "attributes_applied"));
    // Marks mobs whose configured equipment was already applied
    public static final AttachmentType<Boolean> EQUIPMENT_APPLIED = AttachmentRegistry.<Boolean>builder()
            .buildAndRegister(Identifier.fromNamespaceAndPath(ModCommon.MODID, "equipment_applied"));
}

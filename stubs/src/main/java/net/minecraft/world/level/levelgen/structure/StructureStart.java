// Plain stand-in of Minecraft's StructureStart for running Easy Mob Spawn Control here: a placed structure with one
// piece, its box.
package net.minecraft.world.level.levelgen.structure;

import org.jetbrains.annotations.Nullable;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);
    @Nullable
    private final Structure structure;
    @Nullable
    private final BoundingBox box;

    public StructureStart(@Nullable Structure structure, @Nullable BoundingBox box) {
        this.structure = structure;
        this.box = box;
    }

    public boolean isValid() {
        return structure != null;
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return box;
    }
}

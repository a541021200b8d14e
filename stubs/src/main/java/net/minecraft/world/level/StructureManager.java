// Plain stand-in of Minecraft's StructureManager for running Easy Mob Spawn Control here: the placed structures of
// one level, looked up by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Looks structures up in a fixed list of starts rather than in chunk references, and counts a
 * position as a piece when the start's whole box holds it, where the game checks each piece's box.
 */
public class StructureManager {
    private final Level level;
    private final List<StructureStart> starts;

    public StructureManager(Level level, List<StructureStart> starts) {
        this.level = level;
        this.starts = starts;
    }

    /** The starts whose box reaches into the chunk. */
    public List<StructureStart> startsForStructure(int chunkX, int chunkZ, Predicate<Structure> filter) {
        List<StructureStart> result = new ArrayList<>();
        for (StructureStart start : starts) {
            if (filter.test(start.getStructure())
                    && start.getBoundingBox().intersects(chunkX << 4, chunkZ << 4, (chunkX << 4) + 15, (chunkZ << 4) + 15)) {
                result.add(start);
            }
        }
        return result;
    }

    public boolean structureHasPieceAt(BlockPos pos, StructureStart start) {
        return start.isValid() && start.getBoundingBox().isInside(pos);
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, start -> start.getStructure() == structure);
    }

    public StructureStart getStructureWithPieceAt(int x, int y, int z, Structure structure) {
        return getStructureAt(new BlockPos(x, y, z), structure);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        return getStructureWithPieceAt(pos, start -> registry.wrapAsHolder(start.getStructure()).is(tag));
    }

    private StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<StructureStart> filter) {
        for (StructureStart start : starts) {
            if (filter.test(start) && structureHasPieceAt(pos, start)) return start;
        }
        return StructureStart.INVALID_START;
    }
}

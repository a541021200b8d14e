/*
 * Checks the sparse-spawn range for monsters. A range of 512 is written to misc.json before
 * Game.integrated(), so the boot reads it. The test then summons two monsters, lets twenty night
 * ticks pass, removes every mob and lets twenty more pass.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SparseSpawnTest {
    /**
     * Counts only living entities of the monster category; dead entities the level still lists are
     * left out.
     */
    private static List<Entity> monsters(ServerLevel level) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.isAlive() && e.getType().getCategory() == MobCategory.MONSTER).toList();
    }

    /**
     * With the widest range every natural monster is near another one: a summoned zombie and spider (summons
     * are not thinned) keep all natural monsters out; without them only the first pack of the night gets in.
     */
    @Test
    void naturalMonsterNearAnotherMonsterIsRefusedButItsOwnPackIsNot() throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        Files.writeString(Storage.CONFIG_DIR.resolve("misc.json"), "{\"sparseMobRangeMonsters\": 512}");
        Game game = Game.integrated();
        ServerLevel level = game.server().overworld();
        SummonCommand.createEntity(level, EntityType.ZOMBIE, new Vec3(5.5, 64, 5.5));
        SummonCommand.createEntity(level, EntityType.SPIDER, new Vec3(6.5, 64, 5.5));
        // Day time 18000 is midnight, so surface monsters may spawn. A count of exactly 2 then
        // shows that every natural monster was refused for being near the summoned pair.
        level.setDayTime(18000);
        game.tick(20);
        assertEquals(2, monsters(level).size());

        // Discard removes the summons, so for the next ticks no monster is near any spawn point.
        level.getAllEntities().forEach(e -> { if (e instanceof Mob) e.discard(); });
        game.tick(20);
        List<Entity> pack = monsters(level);
        // The first pack has no neighbour, so it gets in whole, and every later pack would land
        // near it. More than one monster, all of one type, shows a single pack of one kind passed
        // together.
        assertTrue(pack.size() > 1 && pack.size() <= 4, pack.toString());
        assertEquals(1, pack.stream().map(Entity::getType).distinct().count(), pack.toString());
    }
}

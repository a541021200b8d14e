/*
 * Checks bans at the places the world creates mobs. It covers the night spawn pass under a
 * dimension ban and under biome bans by id and by tag, the End's dragon fight, and raid waves with
 * three raider types refused in three different ways. Each test boots through
 * ServerCommandsTest.boot(), sets bans with /easymsc commands, then ticks or calls game code
 * directly and counts living mobs.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Bans where the world makes mobs: the night's spawn pass per dimension and biome, the end's dragon fight, raids. */
class WorldEventsTest {
    private static void clear(ServerLevel level) {
        // Discards every Mob so the second spawn pass is counted from zero.
        level.getAllEntities().forEach(e -> { if (e instanceof Mob) e.discard(); });
    }

    @Test
    void dimensionBanStopsTheMobInThatDimensionOnly() {
        Game game = ServerCommandsTest.boot();
        game.command("/easymsc dimensionban add \"minecraft:overworld\" \"minecraft:zombie\"");
        ServerLevel overworld = game.server().overworld();
        overworld.setDayTime(18000);
        game.tick(400);
        assertEquals(0, TestGames.count(overworld, "minecraft:zombie"));
        // Skeletons must still spawn, so the zero zombies comes from the ban and not from an empty
        // pass.
        assertTrue(TestGames.count(overworld, "minecraft:skeleton") > 0);

        ServerLevel nether = game.server().getLevel(Level.NETHER);
        // A zombie made in the nether must still exist, showing the overworld ban does not reach
        // other dimensions.
        SummonCommand.createEntity(nether, EntityType.ZOMBIE, new Vec3(0.5, 64, 0.5));
        assertEquals(1, TestGames.count(nether, "minecraft:zombie"));
    }

    @Test
    void biomeBansByIdAndTagStopTheMobOnlyInThoseBiomes() {
        Game game = ServerCommandsTest.boot();
        game.command("/easymsc biomeban add \"minecraft:plains\" \"minecraft:zombie\"");
        // A leading # names a biome tag instead of a single biome.
        game.command("/easymsc biomeban add \"#minecraft:is_forest\" \"minecraft:skeleton\"");
        ServerLevel level = game.server().overworld();
        level.setDayTime(18000);
        game.tick(400);
        assertEquals(0, TestGames.count(level, "minecraft:zombie"));
        assertTrue(TestGames.count(level, "minecraft:skeleton") > 0);

        clear(level);
        // Moves the player to x -750.5, which the test expects to be forest. There skeletons must
        // stop and zombies return.
        game.player().teleportTo(level, -750.5, 64, 0.5, 0, 0);
        game.tick(400);
        assertEquals(0, TestGames.count(level, "minecraft:skeleton"));
        assertTrue(TestGames.count(level, "minecraft:zombie") > 0);
    }

    @Test
    void bannedEnderDragonIsRemovedByTheFight() {
        Game game = ServerCommandsTest.boot();
        game.command("/easymsc ban add \"minecraft:ender_dragon\"");
        ServerLevel end = game.server().getLevel(Level.END);
        game.player().teleportTo(end, 0.5, 64, 0.5, 0, 0);
        // A few ticks in the End let the dragon fight run. A banned dragon should leave the fight
        // marked as killed, with no dragon entity left.
        game.tick(5);
        assertTrue(end.getDragonFight().isDragonKilled());
        assertEquals(0, TestGames.count(end, "minecraft:ender_dragon"));
    }

    /** Banned, EVENT-disabled and dimension-banned raider types stay out of the raid; the others join. */
    @Test
    void refusedRaiderTypesDoNotJoinARaid() {
        Game game = ServerCommandsTest.boot();
        game.command("/easymsc ban add \"minecraft:pillager\"");
        game.command("/easymsc spawntype disable \"minecraft:vindicator\" EVENT");
        game.command("/easymsc dimensionban add \"minecraft:overworld\" \"minecraft:evoker\"");
        ServerLevel level = game.server().overworld();
        BlockPos pos = new BlockPos(40, 63, 40);
        Raid raid = new Raid(pos);
        // Three waves give each raider type a chance to be picked.
        for (int wave = 0; wave < 3; wave++) raid.spawnGroup(level, pos);

        // Only the witch and ravager join. The pillager is globally banned, the vindicator has
        // EVENT spawns disabled, and the evoker is banned in the overworld.
        assertEquals(List.of(EntityType.WITCH, EntityType.RAVAGER), raid.getAllRaiders().stream().map(Entity::getType).toList());
        for (String mob : List.of("pillager", "vindicator", "evoker")) assertEquals(0, TestGames.count(level, "minecraft:" + mob));
        assertEquals(1, TestGames.count(level, "minecraft:ravager"));
    }
}

/*
 * Checks how spawn gates track progress. Each test writes a gate file and an assignment file,
 * reloads them by command, and then reads the result. Progress comes from kills, scoreboard reads
 * and flag commands. The result is read either from the lines of "gates why" or from whether
 * zombies appear during a night spawn pass. boot builds on ServerCommandsTest.boot, so every test
 * starts from wiped config. The three reset commands are checked one by one, along with which
 * progress each clears.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

/** Gate progress: kills and player damage counted for gates, flags and unlocks set and reset by command. */
class GatesTest {
    /** A fresh game on this gate, assigned to the mob. */
    private static Game boot(String gate, String mobId) throws IOException {
        // The shared boot has already reloaded the empty config, so the gate files written next
        // only take effect through the second reload below.
        Game game = ServerCommandsTest.boot();
        Files.writeString(Storage.SPAWN_GATES_FILE, "{\"gates\": [" + gate + "]}");
        // The assignment always names gate "g", so every gate string passed in must carry the id
        // "g" or no gate applies to the mob.
        Files.writeString(Storage.SPAWN_GATE_ASSIGNMENTS_FILE, "[{\"gate\": \"g\", \"mobs\": {\"type\": \"" + mobId + "\"}}]");
        // The gate files are read only on reload; without this command the gate just written would
        // not apply.
        game.command("/easymsc gates reload");
        return game;
    }

    private static LivingEntity summon(ServerLevel level, EntityType<?> type) {
        // The cast assumes a living type, and every caller passes a mob. The x and z of 8.5 put
        // the entity in the middle of a block.
        return (LivingEntity) SummonCommand.createEntity(level, type, new Vec3(8.5, 64, 8.5));
    }

    /** Clears the mobs, runs the night's spawn pass a while and tells whether zombies came. */
    private static boolean zombiesSpawn(Game game) {
        ServerLevel level = game.server().overworld();
        // Removing every mob first makes the count below reflect only this pass, so zombies left
        // from an earlier call cannot make the result true.
        level.getAllEntities().forEach(e -> { if (e instanceof Mob) e.discard(); });
        game.tick(40);
        // Other monsters must appear, so a false result means zombies alone were held back and not
        // that nothing spawned at all.
        assertTrue(TestGames.count(level, "minecraft:skeleton") + TestGames.count(level, "minecraft:creeper") > 0);
        return TestGames.count(level, "minecraft:zombie") > 0;
    }

    /** A player's kill counts as player and credited; a kill after a player's hit as credited; any death as any. */
    @Test
    void killsAndPlayerDamageAreCountedAndShownByWhy() throws IOException {
        // One group of four conditions: a player kill of a zombie at least 1, a credited skeleton
        // kill at least 1, credited kills in total at most 2, and any kills in total at least 3.
        // The gated mob is the creeper, so these kills are only read, never blocked.
        Game game = boot("{\"id\": \"g\", \"conditions\": [{\"type\": \"kills\", \"source\": \"player\", \"target\": \"type\", \"id\": \"minecraft:zombie\", \"min\": 1},"
                + " {\"type\": \"kills\", \"target\": \"type\", \"id\": \"minecraft:skeleton\", \"min\": 1},"
                + " {\"type\": \"kills\", \"max\": 2}, {\"type\": \"kills\", \"source\": \"any\", \"min\": 3}]}", "minecraft:creeper");
        ServerLevel level = game.server().overworld();
        // With no kills yet, every count is 0, so both min-1 conditions and the min-3 condition
        // fail.
        assertEquals("Gate g (gate): blocked", game.command("/easymsc gates why \"minecraft:creeper\"").get(0));

        // 1000 damage from a player attack kills the zombie at once, so it counts as a player kill
        // and therefore also as credited.
        summon(level, EntityType.ZOMBIE).hurtServer(level, level.damageSources().playerAttack(game.player()), 1000);
        LivingEntity skeleton = summon(level, EntityType.SKELETON);
        // One point of player damage leaves the skeleton alive. The later kill() has no player
        // source, so the death counts as credited through this earlier hit, but not as a player
        // kill.
        skeleton.hurtServer(level, level.damageSources().playerAttack(game.player()), 1);
        skeleton.kill(level);
        // The cow takes no player damage, so it adds only to the "any" total.
        summon(level, EntityType.COW).kill(level);
        // Worked totals: credited is 2 (zombie, skeleton), which meets the max of 2; any is 3
        // (zombie, skeleton, cow), which meets the min of 3.
        assertEquals(List.of("Gate g (gate): passes", "  Group 1: pass",
                "    ok  kills type minecraft:zombie (player) >= 1.0 (now 1)",
                "    ok  kills type minecraft:skeleton (credited) >= 1.0 (now 1)",
                "    ok  kills total (credited) <= 2.0 (now 2)",
                "    ok  kills total (any) >= 3.0 (now 3)"), game.command("/easymsc gates why \"minecraft:creeper\""));

        // After the kill counts are zeroed, the min conditions fail again and the gate blocks.
        assertEquals(List.of("Reset gate progress: kills"), game.command("/easymsc gates reset kills"));
        assertEquals("Gate g (gate): blocked", game.command("/easymsc gates why \"minecraft:creeper\"").get(0));
    }

    /** A scoreboard condition reads a named holder's score without adding one for a holder that has none. */
    @Test
    void scoreboardConditionAddsNoScore() throws IOException {
        // A max of 0 passes when the holder has no score, so the gate passes without any score
        // being written.
        Game game = boot("{\"id\": \"g\", \"conditions\": [{\"type\": \"scoreboard\", \"id\": \"points\", \"holder\": \"Alex\", \"max\": 0}]}",
                "minecraft:creeper");
        Scoreboard scoreboard = game.server().getScoreboard();
        Objective points = scoreboard.addObjective("points");
        assertEquals("Gate g (gate): passes", game.command("/easymsc gates why \"minecraft:creeper\"").get(0));
        // A null score info proves that evaluating the condition did not create an entry for the
        // holder.
        assertNull(scoreboard.getPlayerScoreInfo(() -> "Alex", points));
    }

    /** An unlock gate opens on a spawn that meets it and stays open after its flag is gone, until unlocks are reset. */
    @Test
    void flagOpensAnUnlockGateThatStaysOpenUntilReset() throws IOException {
        Game game = boot("{\"id\": \"g\", \"mode\": \"UNLOCK\", \"conditions\": [{\"type\": \"flag\", \"id\": \"open\"}]}", "minecraft:zombie");
        // In Minecraft, a day time of 18000 is midnight, so monsters spawn naturally during the
        // ticks that follow.
        game.server().overworld().setDayTime(18000);
        assertFalse(zombiesSpawn(game));
        assertEquals(List.of("Flag open set"), game.command("/easymsc gates flag set open"));
        // A spawn pass with the flag set meets the condition and unlocks the gate.
        assertTrue(zombiesSpawn(game));
        assertEquals(List.of("Flag open cleared"), game.command("/easymsc gates flag unset open"));
        // Zombies still come after the flag is cleared, because the unlock is kept apart from the
        // flag.
        assertTrue(zombiesSpawn(game));
        assertEquals(List.of("Reset gate progress: unlocks"), game.command("/easymsc gates reset unlocks"));
        // With the unlock gone and the flag still unset, the gate is shut again.
        assertFalse(zombiesSpawn(game));

        game.command("/easymsc gates flag set open");
        // No tick runs between setting and clearing the flag, so no spawn pass could unlock the
        // gate in between.
        assertEquals(List.of("Reset gate progress: flags"), game.command("/easymsc gates reset flags"));
        assertFalse(zombiesSpawn(game));
        game.command("/easymsc gates flag set open");
        assertTrue(zombiesSpawn(game));
        assertEquals(List.of("Reset gate progress: all"), game.command("/easymsc gates reset all"));
        assertFalse(zombiesSpawn(game));

        // The flag id is read as an unquoted word, which stops at the colon and leaves ":open" as
        // trailing input.
        assertEquals("Expected whitespace to end one argument, but found trailing data",
                game.command("/easymsc gates flag set team:open").get(0));
    }
}

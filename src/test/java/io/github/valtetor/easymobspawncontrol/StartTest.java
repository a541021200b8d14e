/*
 * Bans the zombie through the /easymsc command, checks the command's replies and the saved bans
 * file, then lets the overworld run a night of spawning and expects no zombies but some other
 * monsters.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bannedMobNoLongerSpawnsWhileOthersDo() {
        Game game = TestGames.integrated();
        // Command output lines are returned as strings. The ban must report something, and show
        // must list the zombie.
        List<String> added = game.command("/easymsc ban add \"minecraft:zombie\"");
        List<String> shown = game.command("/easymsc ban show");

        assertFalse(added.isEmpty());
        assertTrue(shown.stream().anyMatch(l -> l.contains("minecraft:zombie")), shown.toString());
        // No line may start with "easymobspawncontrol.". A raw translation key in the output would
        // mean a message was left untranslated.
        assertTrue(shown.stream().noneMatch(l -> l.startsWith("easymobspawncontrol.")), shown.toString());
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));

        ServerLevel overworld = game.server().overworld();
        // Night time, so the 400 ticks below run the hostile spawn pass.
        overworld.setDayTime(18000);
        game.tick(400);
        assertEquals(0, TestGames.count(overworld, "minecraft:zombie"));
        // At least one skeleton or creeper must appear. This shows the zero zombies come from the
        // ban and not from spawning never happening.
        assertTrue(TestGames.count(overworld, "minecraft:skeleton") + TestGames.count(overworld, "minecraft:creeper") > 0);
    }
}

/*
 * Drives the discard command through its three roots in one integrated game and checks the chat
 * replies, the saved discard_chances file and, at a 100% chance, that the mob never enters the
 * world. Sets and shows are interleaved across roots, so a value set under one root is read back
 * under another, which shows that all three share one store. The second test checks the parser's
 * range and completeness errors, and that a refused set leaves the mob at 0%.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DiscardCommandTest {
    @Test
    void setsAndShowsTheChanceUnderEveryRoot() {
        Game game = TestGames.integrated();
        assertEquals(List.of("Discard chance of minecraft:zombie set to 25%"), game.command("/easymsc discard \"minecraft:zombie\" 25"));
        assertEquals(List.of("Discard chance of minecraft:skeleton set to 40%"), game.command("/easymobspawncontrol discard \"minecraft:skeleton\" 40"));
        assertEquals(List.of("Discard chance of minecraft:creeper set to 100%"), game.command("/discard \"minecraft:creeper\" 100"));
        assertEquals(List.of("Discard chance of minecraft:zombie: 25%"), game.command("/discard \"minecraft:zombie\""));
        assertEquals(List.of("Discard chance of minecraft:skeleton: 40%"), game.command("/easymsc discard \"minecraft:skeleton\""));
        assertEquals(List.of("Discard chance of minecraft:creeper: 100%"), game.command("/easymobspawncontrol discard \"minecraft:creeper\""));

        // The command's percent is stored as a fraction: 25 becomes 0.25, 40 becomes 0.4 and 100
        // becomes 1.0.
        JsonObject file = JsonParser.parseString(TestGames.config("discard_chances")).getAsJsonObject();
        assertEquals(0.25, file.get("minecraft:zombie").getAsDouble());
        assertEquals(0.4, file.get("minecraft:skeleton").getAsDouble());
        assertEquals(1.0, file.get("minecraft:creeper").getAsDouble());

        // At 100 % every add of the mob is refused: a summon and the spawn pass's adds.
        ServerLevel overworld = game.server().overworld();
        SummonCommand.createEntity(overworld, EntityType.CREEPER, new Vec3(20.5, 64, 0.5));
        assertEquals(0, TestGames.count(overworld, "minecraft:creeper"));
        // Day time 18000 puts the world at night, so the 400 ticks give the spawn pass hostile
        // mobs to add.
        overworld.setDayTime(18000);
        game.tick(400);
        assertEquals(0, TestGames.count(overworld, "minecraft:creeper"));
        // Zombies or skeletons do appear, which shows the spawn pass ran and refused only the
        // creeper, since their 25% and 40% chances let some through.
        assertTrue(TestGames.count(overworld, "minecraft:zombie") + TestGames.count(overworld, "minecraft:skeleton") > 0);
    }

    @Test
    void parserRefusesBadInput() {
        Game game = TestGames.integrated();
        assertEquals("Integer must not be more than 100, found 101", game.command("/easymsc discard \"minecraft:spider\" 101").get(0));
        assertEquals("Integer must not be less than 0, found -1", game.command("/discard \"minecraft:spider\" -1").get(0));
        assertEquals("Unknown or incomplete command, see below for error", game.command("/easymobspawncontrol discard").get(0));
        // Both out-of-range sets were refused before storing anything, so spider still reads the
        // unset 0%.
        assertEquals(List.of("Discard chance of minecraft:spider: 0%"), game.command("/discard \"minecraft:spider\""));
    }
}

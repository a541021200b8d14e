/*
 * Runs the easymsc admin commands as a player in an integrated game and checks both the reply
 * lines and the JSON written to the config files. The commands covered are spawn rate, dimension
 * and biome bans, spawn types and gates. boot is shared with GatesTest. json parses a stored file,
 * so comparisons ignore spacing and key order. Each command family is driven through adding,
 * showing, removing and clearing, including the no-op cases, which get replies of their own.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.commands.CommandSourceStack;
import org.junit.jupiter.api.Test;

/** The admin commands beside ban and discard: what each stores under config/EasyMSC and answers. */
class ServerCommandsTest {
    /** A fresh game; the reload reads the wiped config even after an earlier boot of this JVM. */
    static Game boot() {
        Game game = TestGames.integrated();
        // The reload brings the in-memory stores in line with the freshly wiped files.
        game.command("/easymsc gates reload");
        return game;
    }

    private static JsonObject json(String name) {
        // Gson compares objects by their entries, so the equality checks below are unaffected by
        // key order and spacing.
        return JsonParser.parseString(TestGames.config(name)).getAsJsonObject();
    }

    @Test
    void spawnRateIsStoredAsAFractionAndKeepsOtherMobs() {
        Game game = boot();
        // The percent given is stored divided by 100: 25 becomes 0.25 and 0 becomes 0.0.
        assertEquals(List.of("Spawn rate of minecraft:zombie set to 25%"), game.command("/easymsc spawnrate \"minecraft:zombie\" 25"));
        // The long command name reaches the same handler as easymsc.
        assertEquals(List.of("Spawn rate of minecraft:cow set to 0%"), game.command("/easymobspawncontrol spawnrate \"minecraft:cow\" 0"));
        // The cow entry was added beside the zombie entry, not in its place.
        assertEquals(JsonParser.parseString("{\"minecraft:zombie\": 0.25, \"minecraft:cow\": 0.0}"), json("spawn_rates"));
    }

    @Test
    void dimensionBanAddsShowsRemovesAndClears() {
        Game game = boot();
        String dim = " \"minecraft:the_nether\"";
        // Ids are quoted because an unquoted argument stops at the colon.
        assertEquals(List.of("Banned minecraft:ghast in dimension minecraft:the_nether"), game.command("/easymsc dimensionban add" + dim + " \"minecraft:ghast\""));
        game.command("/easymsc dimensionban add" + dim + " \"minecraft:blaze\"");
        // Mobs are listed in the order they were added.
        assertEquals(List.of("Mobs banned in dimension minecraft:the_nether: minecraft:ghast, minecraft:blaze"), game.command("/easymsc dimensionban show" + dim));
        assertEquals(List.of("Unbanned minecraft:ghast in dimension minecraft:the_nether"), game.command("/easymsc dimensionban remove" + dim + " \"minecraft:ghast\""));
        // Removing a mob that is not banned gives its own reply instead of an error.
        assertEquals(List.of("minecraft:ghast is not banned in dimension minecraft:the_nether"), game.command("/easymsc dimensionban remove" + dim + " \"minecraft:ghast\""));
        assertEquals(JsonParser.parseString("{\"minecraft:the_nether\": [\"minecraft:blaze\"]}"), json("dimension_bans"));

        assertEquals(List.of("Cleared all bans in dimension minecraft:the_nether"), game.command("/easymsc dimensionban clear" + dim));
        // Once a dimension's list is cleared, its key is gone, so clearing it again finds nothing.
        assertEquals(List.of("No bans in dimension minecraft:the_nether"), game.command("/easymsc dimensionban clear" + dim));
        assertEquals(List.of("No mobs are banned in dimension minecraft:the_nether"), game.command("/easymsc dimensionban show" + dim));
        assertEquals(new JsonObject(), json("dimension_bans"));
    }

    @Test
    void biomeBanAddsShowsRemovesAndClears() {
        Game game = boot();
        // A biome tag with a leading # is accepted as a biome key.
        String biome = " \"#minecraft:is_forest\"";
        assertEquals(List.of("Banned minecraft:wolf in biome #minecraft:is_forest"), game.command("/easymsc biomeban add" + biome + " \"minecraft:wolf\""));
        // A second biome key shows that show and clear act on the named biome alone.
        game.command("/easymsc biomeban add \"minecraft:desert\" \"minecraft:spider\"");
        assertEquals(List.of("Mobs banned in biome #minecraft:is_forest: minecraft:wolf"), game.command("/easymsc biomeban show" + biome));
        assertEquals(List.of("minecraft:pig is not banned in biome #minecraft:is_forest"), game.command("/easymsc biomeban remove" + biome + " \"minecraft:pig\""));
        assertEquals(JsonParser.parseString("{\"#minecraft:is_forest\": [\"minecraft:wolf\"], \"minecraft:desert\": [\"minecraft:spider\"]}"), json("biome_bans"));

        assertEquals(List.of("Unbanned minecraft:wolf in biome #minecraft:is_forest"), game.command("/easymsc biomeban remove" + biome + " \"minecraft:wolf\""));
        assertEquals(List.of("No mobs are banned in biome #minecraft:is_forest"), game.command("/easymsc biomeban show" + biome));
        // Clearing the last biome key leaves an empty object in the file.
        assertEquals(List.of("Cleared all bans in biome minecraft:desert"), game.command("/easymsc biomeban clear \"minecraft:desert\""));
        assertEquals(List.of("No bans in biome minecraft:desert"), game.command("/easymsc biomeban clear \"minecraft:desert\""));
        assertEquals(new JsonObject(), json("biome_bans"));
    }

    @Test
    void spawnTypeDisablesAndEnablesOneTypeOrAllAndRefusesBadInput() {
        Game game = boot();
        String mob = " \"minecraft:zombie\"";
        assertEquals(List.of("Spawn type NATURAL disabled for minecraft:zombie"), game.command("/easymsc spawntype disable" + mob + " NATURAL"));
        // Spawn type names ignore case: NATURAL, natural and Natural all name the same type, so
        // the repeated disable changes nothing.
        assertEquals(List.of("Spawn type NATURAL for minecraft:zombie is already set that way"), game.command("/easymsc spawntype disable" + mob + " natural"));
        assertEquals(JsonParser.parseString("{\"NATURAL\": [\"minecraft:zombie\"]}"), json("disabled_mob_spawn_types"));
        assertEquals(List.of("Spawn type NATURAL enabled for minecraft:zombie"), game.command("/easymsc spawntype enable" + mob + " Natural"));
        // FLYING is not a spawn type and is refused.
        assertEquals(List.of("Unknown spawn type: FLYING"), game.command("/easymsc spawntype disable" + mob + " FLYING"));
        assertEquals(List.of("Action must be disable or enable"), game.command("/easymsc spawntype toggle" + mob + " NATURAL"));
        // The action is checked first, so a bad action is refused whether or not a type follows.
        assertEquals(List.of("Action must be disable or enable"), game.command("/easymsc spawntype toggle" + mob));

        // With no type given, the command disables every spawn type for the mob.
        assertEquals(List.of("All spawn types disabled for minecraft:zombie"), game.command("/easymsc spawntype disable" + mob));
        JsonObject all = json("disabled_mob_spawn_types");
        // Checks that more than ten types were written, each holding only the zombie.
        assertTrue(all.size() > 10 && all.entrySet().stream().allMatch(e -> e.getValue().toString().equals("[\"minecraft:zombie\"]")), all.toString());
        assertEquals(List.of("All spawn types enabled for minecraft:zombie"), game.command("/easymsc spawntype enable" + mob));
        // A second enable-all finds nothing to change.
        assertEquals(List.of("Nothing changed for minecraft:zombie"), game.command("/easymsc spawntype enable" + mob));
        // Enabling keeps each type's key and leaves it as an empty list.
        assertTrue(json("disabled_mob_spawn_types").entrySet().stream().allMatch(e -> e.getValue().toString().equals("[]")));
    }

    @Test
    void gatesReloadListWhyAndSwitch() throws IOException {
        Game game = boot();
        // Three gates: late needs day 5 or later, Early is an unlock gate with no conditions, and
        // bad has an unknown condition type.
        Files.writeString(Storage.SPAWN_GATES_FILE, "{\"gates\": [{\"id\": \"late\", \"conditions\": [{\"type\": \"day\", \"min\": 5}]},"
                + " {\"id\": \"Early\", \"mode\": \"UNLOCK\"}, {\"id\": \"bad\", \"conditions\": [{\"type\": \"nope\"}]}]}");
        Files.writeString(Storage.SPAWN_GATE_ASSIGNMENTS_FILE, "[{\"gate\": \"late\", \"mobs\": {\"type\": \"minecraft:creeper\"}},"
                + " {\"gate\": \"late\", \"mobs\": {\"category\": \"creature\"}}, {\"gate\": \"bad\", \"mobs\": {\"all\": true}}]");
        // The gate with the unknown condition is dropped, and so is its assignment, leaving 2 of
        // each.
        assertEquals(List.of("Reloaded 2 gates and 2 assignments"), game.command("/easymsc gates reload"));
        // The listing puts Early before late, although the file holds them the other way round.
        assertEquals(List.of("Spawn gates:", "Early (unlock), 0 mobs assigned", "late (gate), 2 mobs assigned"), game.command("/easymsc gates list"));

        // A fresh world is on day 1, short of the minimum of 5, so the gate blocks.
        assertEquals(List.of("Gate late (gate): blocked", "  Group 1: FAIL", "    NO  day >= 5.0 (now 1)"), game.command("/easymsc gates why \"minecraft:creeper\""));
        assertEquals(List.of("No gates apply to minecraft:zombie"), game.command("/easymsc gates why \"minecraft:zombie\""));
        assertEquals(List.of("Unknown mob: minecraft:nothing"), game.command("/easymsc gates why \"minecraft:nothing\""));
        List<String> console = new ArrayList<>();
        // A source with no entity at level 4 stands for the console; "why" needs a player, so it
        // answers with a refusal.
        game.server().getCommands().performPrefixedCommand(
                new CommandSourceStack(game.server(), null, 4, c -> console.add(c.getString())), "/easymsc gates why \"minecraft:creeper\"");
        assertEquals(List.of("Only a player can use this command"), console);

        assertEquals(List.of("Spawn gates disabled"), game.command("/easymsc gates disable"));
        // Disabling writes enabled = false into the gate file, and "why" then finds no gate for
        // the creeper.
        assertEquals(false, json("spawn_gates").get("enabled").getAsBoolean());
        assertEquals(List.of("No gates apply to minecraft:creeper"), game.command("/easymsc gates why \"minecraft:creeper\""));
        assertEquals(List.of("Spawn gates enabled"), game.command("/easymsc gates enable"));
        assertEquals(true, json("spawn_gates").get("enabled").getAsBoolean());
        // Rewriting the file on enable keeps only the two loaded gates; the dropped one is not
        // written back.
        assertEquals(2, json("spawn_gates").getAsJsonArray("gates").size());
        // The cow falls under the creature category assigned to late, so that gate applies to it.
        assertEquals("Gate late (gate): blocked", game.command("/easymsc gates why \"minecraft:cow\"").get(0));
    }
}

/*
 * Drives the spawn control screen against a remote connection. Opening it, by key or by command,
 * fetches a config snapshot from the server. Save uploads the edited snapshot in chunks through
 * ClientSyncStreams. Reset and count requests go as single packets through FabricNetworkHandler.
 * Each test passes its game through reload, which empties stores that an earlier test in the same
 * JVM filled. remoteWithRates writes a spawn-rate file large enough to force transfers of several
 * chunks. Outcomes are checked in the saved files, the chat lines and ChunkSender's stream state,
 * including after a disconnect in the middle of a transfer.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import io.github.valtetor.easymobspawncontrol.network.ClientSyncStreams;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.MobCountListRequest;
import io.github.valtetor.easymobspawncontrol.network.ResetConfigPacket;
import io.github.valtetor.easymobspawncontrol.sync.ChunkSender;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshots;
import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The control GUI against a stand-in dedicated server: every payload crosses the loopback encoded. */
class RemoteSyncTest {
    /**
     * The translation key of the key binding that opens the screen; pressKey must receive it
     * exactly as written.
     */
    private static final String KEY = "key.easy_mob_spawn_control.openspawncrontrolscreen";
    /**
     * NO_PERMISSION is the server's reply to a denied request; DENIED is the client's own line
     * when a fetch or save is refused.
     */
    private static final String NO_PERMISSION = "You don't have permission to do that.";
    private static final String DENIED = "EasyMSC: server denied config sync (no permission or busy).";

    /** A remote game whose config holds n spawn rates of unknown mobs, written before boot. */
    private static Game remoteWithRates(int n) throws IOException {
        TestGames.wipeConfig();
        Files.createDirectories(Storage.CONFIG_DIR);
        // For n = 2 this writes {"othermod:mob_0": 0.5,"othermod:mob_1": 0.5}. The ids belong to
        // no registered mob, so they only add size.
        Files.writeString(Storage.SPAWN_RATES_FILE, IntStream.range(0, n)
                .mapToObj(i -> "\"othermod:mob_" + i + "\": 0.5").collect(Collectors.joining(",", "{", "}")));
        return reload(Game.remote());
    }

    /** The console's reload drops what an earlier test of this JVM left in the stores. */
    private static Game reload(Game game) {
        game.server().getCommands().performPrefixedCommand(game.server().createCommandSourceStack(), "/easymsc gates reload");
        return game;
    }

    /** Presses the key and ticks until the fetched snapshot has opened the screen. */
    private static SpawnControlScreen open(Game game) {
        game.pressKey(KEY);
        // Waits at most 20 ticks for the snapshot to arrive; assertInstanceOf fails if the screen
        // is still missing.
        for (int i = 0; i < 20 && game.screen() == null; i++) game.tick(1);
        return assertInstanceOf(SpawnControlScreen.class, game.screen());
    }

    private static void banInPanel(Game game, String mob) {
        // Types the mob name into text field 0 to filter the list, selects the entry by its
        // translation key, then presses Ban.
        game.type(0, mob);
        game.click("entity.minecraft." + mob);
        game.click("Ban");
    }

    @Test
    void keyOpensTheScreenFromTheFetchedSnapshot() {
        Game game = reload(TestGames.remote());
        game.command("/easymsc ban add \"minecraft:zombie\"");
        SpawnControlScreen screen = open(game);
        assertTrue(screen.fromPacket());
        // The ban was added by command before the screen opened, so its presence shows the preview
        // was filled from the server's snapshot.
        assertEquals(List.of("minecraft:zombie"), screen.getPreviewData().bans);
    }

    @Test
    void applySendsTheEditBackAndTheServerSavesAndAppliesIt() {
        Game game = reload(TestGames.remote());
        SummonCommand.createEntity(game.server().overworld(), EntityType.ZOMBIE, new Vec3(5, 64, 0.5));
        open(game);
        banInPanel(game, "zombie");
        game.click("Save");
        assertNull(game.screen());
        // Save closes the screen at once, but the file only changes once server ticks have
        // processed the upload.
        assertFalse(TestGames.config("bans").contains("minecraft:zombie"));
        game.tick(3);
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
        assertEquals(0, TestGames.count(game.server().overworld(), "minecraft:zombie"));
        assertTrue(game.chat().contains("Server config updated."));
    }

    /** A received snapshot with no ban list and no spawn data saves both empty and is applied whole. */
    @Test
    void aSnapshotWithoutBansOrSpawnDataSavesThemEmpty() {
        Game game = reload(TestGames.remote());
        game.command("/easymsc ban add \"minecraft:zombie\"");
        game.chat();
        ConfigSnapshot snapshot = new ConfigSnapshot();
        // Both fields null mimic a snapshot that lacks them; the server must store an empty list
        // and an empty object for them.
        snapshot.bannedMobs = null;
        snapshot.spawnData = null;
        // Sends the encoded snapshot directly through the client's upload stream, bypassing the
        // screen.
        ClientSyncStreams.requestSave(ConfigSnapshots.toBytes(snapshot));
        game.tick(3);
        assertEquals("[]", TestGames.config("bans").replaceAll("\\s", ""));
        assertEquals("{}", TestGames.config("spawn_data").replaceAll("\\s", ""));
        assertTrue(game.chat().contains("Server config updated."));
    }

    @Test
    void inWorldAndAroundMeCountsComeFromTheServer() {
        Game game = reload(TestGames.remote());
        SummonCommand.createEntity(game.server().overworld(), EntityType.COW, new Vec3(3, 64, 0.5));
        // One cow near the origin and one 300 blocks away: the in-world count sees both, the
        // around-me count only the near one.
        SummonCommand.createEntity(game.server().overworld(), EntityType.COW, new Vec3(300, 64, 0.5));
        SpawnControlScreen screen = open(game);
        // The view button moves on with each click; after these four clicks it shows the in-world
        // view, which counts both cows.
        for (String view : List.of("View: all", "View: banned", "View: edited", "View: recent")) game.click(view);
        assertEquals(2, screen.getMobListManager().getCountsForView().get("minecraft:cow"));
        game.click("View: in world");
        // One more click moves to the around-me view, which counts only the near cow.
        assertEquals(1, screen.getMobListManager().getCountsForView().get("minecraft:cow"));
    }

    @Test
    void resetClearsExactlyTheChosenGroups() {
        Game game = reload(TestGames.remote());
        game.command("/easymsc ban add \"minecraft:zombie\"");
        game.command("/easymsc dimensionban add \"minecraft:the_nether\" \"minecraft:cow\"");
        game.command("/easymsc spawntype disable \"minecraft:pig\" natural");
        game.command("/easymsc biomeban add \"minecraft:plains\" \"minecraft:sheep\"");
        game.command("/easymsc spawnrate \"minecraft:pig\" 50");
        game.chat();
        // As the checks below require, the true flags at positions 1, 3 and 9 clear bans, disabled
        // spawn types and spawn rates, while dimension and biome bans stay.
        FabricNetworkHandler.sendToServer(new ResetConfigPacket(true, false, true, false, false, false, false, false, true, false));
        game.tick(1);
        assertFalse(TestGames.config("bans").contains("zombie"));
        assertTrue(TestGames.config("dimension_bans").contains("minecraft:cow"));
        assertFalse(TestGames.config("disabled_mob_spawn_types").contains("pig"));
        assertTrue(TestGames.config("biome_bans").contains("minecraft:sheep"));
        assertFalse(TestGames.config("spawn_rates").contains("pig"));
        assertTrue(game.chat().contains("Server config updated."));
    }

    /** About 125 KB of snapshot: several chunks each way, each upload chunk within the serverbound size limit. */
    @Test
    void aLargeConfigGoesThroughBothWays() throws IOException {
        Game game = remoteWithRates(5000);
        // Opens the screen by command instead of by key; the same fetch follows.
        game.command("/easymsc");
        for (int i = 0; i < 20 && game.screen() == null; i++) game.tick(1);
        SpawnControlScreen screen = assertInstanceOf(SpawnControlScreen.class, game.screen());
        assertEquals(5000, screen.getPreviewData().spawnRates.size());
        banInPanel(game, "zombie");
        game.click("Save");
        // Twenty ticks leave room for the upload to cross in several chunks.
        game.tick(20);
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
        // All 5000 rates come back in the saved file, so no chunk was lost on the way.
        assertEquals(5000, JsonParser.parseString(TestGames.config("spawn_rates")).getAsJsonObject().size());
    }

    @Test
    void aPlayerWithoutPermissionGetsNothingAndChangesNothing() {
        TestGames.wipeConfig();
        Game game = reload(Game.remote(0));
        // The ban is added from the console so the test can later show that neither the save nor
        // the reset touched it.
        game.server().getCommands().performPrefixedCommand(game.server().createCommandSourceStack(), "/easymsc ban add \"minecraft:zombie\"");
        game.pressKey(KEY);
        game.tick(3);
        assertNull(game.screen());
        // The denied fetch started no outgoing stream for this player.
        assertFalse(ChunkSender.isStreamingToClient(game.player().getUUID()));
        ClientSyncStreams.requestSave(ConfigSnapshots.toBytes(new ConfigSnapshot()));
        // Every reset flag is true, so an accepted reset would have cleared the zombie ban checked
        // below.
        FabricNetworkHandler.sendToServer(new ResetConfigPacket(true, true, true, true, true, true, true, true, true, true));
        FabricNetworkHandler.sendToServer(new MobCountListRequest(0));
        game.tick(3);
        assertTrue(TestGames.config("bans").contains("minecraft:zombie"));
        // Server lines (fetch, save, reset, counts), then the client's for the denied fetch and save.
        assertEquals(List.of(NO_PERMISSION, NO_PERMISSION, NO_PERMISSION, NO_PERMISSION, DENIED, DENIED), game.chat());
    }

    @Test
    void aDisconnectMidStreamLeavesNoStream() throws IOException {
        // Twenty thousand rates make the fetch span several ticks, so after two ticks the server
        // is still streaming.
        Game game = remoteWithRates(20000);
        game.pressKey(KEY);
        game.tick(2);
        assertTrue(ChunkSender.isStreamingToClient(game.player().getUUID()));
        game.disconnect();
        // The disconnect alone ended the server's outgoing stream for the player.
        assertFalse(ChunkSender.isStreamingToClient(game.player().getUUID()));
    }

    @Test
    void aDisconnectMidSaveLeavesNoStreamAndTheNextSaveGoesThrough() throws IOException {
        Game game = remoteWithRates(20000);
        open(game);
        banInPanel(game, "zombie");
        game.click("Save");
        // One tick leaves the upload only partly sent when the connection drops.
        game.tick(1);
        game.disconnect();
        // The client's key is free again: no upload is left to stream.
        assertTrue(ChunkSender.enqueueToServer("client", 0, new byte[0], (id, index, last, data) -> { }));
        // Removes this probe upload so the key is free for the next game's save.
        ChunkSender.cancelKey("client");

        // The same player joins again: the server holds no half-received save for them.
        Game again = Game.remote();
        open(again);
        banInPanel(again, "pig");
        again.click("Save");
        again.tick(5);
        // Only pig is stored: the interrupted zombie save was never applied, and the new save
        // replaced the list whole.
        assertEquals("[\"minecraft:pig\"]", TestGames.config("bans").replaceAll("\\s", ""));
    }
}

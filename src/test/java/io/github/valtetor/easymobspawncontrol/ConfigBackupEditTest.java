package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.Game;
import org.junit.jupiter.api.Test;

/** The first config write after more than five minutes snapshots the config before writing; writes soon after make none (own JVM). */
class ConfigBackupEditTest {
    @Test
    void firstWriteAfterAPauseBacksUpOnce() throws IOException {
        TestGames.wipeConfig();
        Path dir = ConfigBackupTest.DIR;
        long tenMinutesAgo = System.currentTimeMillis() - 600_000L;
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("bans.json"), "[\"minecraft:zombie\"]");
        Files.writeString(dir.resolve("config_meta.json"), "{\"modVersion\": \"1.8.0\", \"lastConfigWrite\": " + tenMinutesAgo
                + ", \"lastBackup\": " + tenMinutesAgo + ", \"mobScopeVersion\": 2}");
        // The boot writes the files still missing, the first write since the pause.
        Game game = Game.integrated();
        game.command("/easymsc ban add \"minecraft:skeleton\"");

        List<String> backups = ConfigBackupTest.names(dir.resolve("backups"));
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).startsWith("pre_edit_"), backups.toString());
        Path snapshot = dir.resolve("backups").resolve(backups.get(0));
        assertEquals(List.of("bans.json"), ConfigBackupTest.names(snapshot));
        assertEquals("[\"minecraft:zombie\"]", Files.readString(snapshot.resolve("bans.json")));
    }
}

/*
 * Boots once on a config whose meta records an older mod version, with three earlier backup
 * folders already present. It then checks the backups folder: there is a new snapshot of the
 * config files, the oldest earlier backup is gone and the meta holds the current version.
 */
package io.github.valtetor.easymobspawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.Game;
import org.junit.jupiter.api.Test;

/** The first load after a mod version change snapshots the config (own JVM: the config is loaded once per run). */
class ConfigBackupTest {
    /** Not Storage.CONFIG_DIR: touching Storage loads the config before the test has written it. */
    static final Path DIR = Paths.get("config", "EasyMSC");

    /** The sorted names in the folder. */
    static List<String> names(Path folder) throws IOException {
        // try-with-resources closes the directory stream that Files.list keeps open.
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void versionChangeBacksUpTheConfigAndKeepsTheNewestThree() throws IOException {
        TestGames.wipeConfig();
        Path backups = DIR.resolve("backups");
        for (int i = 1; i <= 3; i++) {
            // Backdated to 1, 2 and 3 seconds after the epoch, so update_old1 is the oldest.
            Files.setLastModifiedTime(Files.createDirectories(backups.resolve("update_old" + i)), FileTime.fromMillis(1000L * i));
        }
        Files.writeString(DIR.resolve("bans.json"), "[\"minecraft:zombie\"]");
        Files.writeString(DIR.resolve("config_meta.json"), "{\"modVersion\": \"1.7.2+build 5\"}");
        Game.integrated();

        List<String> kept = names(backups);
        // The new folder sorts first because "1" comes before "o"; update_old1, the oldest, was
        // removed so that three backups remain.
        assertEquals(List.of("update_old2", "update_old3"), kept.subList(1, 3));
        // "1.7.2+build 5" appears in the name with its plus sign and space turned into
        // underscores.
        assertTrue(kept.get(0).startsWith("update_1.7.2_build_5_"), kept.toString());
        assertEquals(List.of("bans.json"), names(backups.resolve(kept.get(0))));
        assertEquals("[\"minecraft:zombie\"]", Files.readString(backups.resolve(kept.get(0)).resolve("bans.json")));
        assertEquals("1.8.0", JsonParser.parseString(Files.readString(DIR.resolve("config_meta.json")))
                .getAsJsonObject().get("modVersion").getAsString());
    }
}

package io.github.valtetor.easymobspawncontrol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.launch.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

/** Boots the stand-in game with the mod on a fresh config, as the launcher does, and reads what the mod wrote. */
final class TestGames {
    private TestGames() {
    }

    static Game integrated() {
        wipeConfig();
        return Game.integrated();
    }

    static Game remote() {
        wipeConfig();
        return Game.remote();
    }

    static void wipeConfig() {
        Path config = Paths.get("config");
        if (!Files.exists(config)) return;
        try (Stream<Path> paths = Files.walk(config)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of config/EasyMSC/NAME.json. */
    static String config(String name) {
        try {
            return Files.readString(Storage.CONFIG_DIR.resolve(name + ".json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** How many loaded entities of the mob id the level holds. */
    static long count(ServerLevel level, String mobId) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.isAlive() && mobId.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()))
                .count();
    }
}

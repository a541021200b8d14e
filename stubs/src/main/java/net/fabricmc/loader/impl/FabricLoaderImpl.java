// Plain stand-in of Fabric Loader for running Easy Mob Spawn Control here: reads each fabric.mod.json on the class
// path, answers FabricLoader.getInstance() and calls the "main" then the "client" entrypoints once per JVM.
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> modJsons = readModJsons();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private boolean entrypointsRun;

    private FabricLoaderImpl() {
        for (JsonObject json : modJsons) {
            Version version = json.get("version").getAsString()::toString;
            ModMetadata metadata = () -> version;
            mods.put(json.get("id").getAsString(), () -> metadata);
        }
    }

    /** Every fabric.mod.json on the class path, in class path order. */
    public static List<JsonObject> readModJsons() {
        List<JsonObject> result = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    result.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return result;
    }

    /** The strings of a list in a mod json; list entries may also be objects holding the string under {@code key}. */
    public static List<String> strings(JsonObject json, String list, String key) {
        List<String> result = new ArrayList<>();
        if (json != null && json.has(list)) {
            for (JsonElement e : json.getAsJsonArray(list)) {
                result.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
            }
        }
        return result;
    }

    /** Calls every mod's "main" entrypoints, then every "client" one; later calls do nothing. */
    public synchronized void runEntrypoints() {
        if (entrypointsRun) return;
        entrypointsRun = true;
        for (JsonObject json : modJsons) {
            for (String name : strings(json.getAsJsonObject("entrypoints"), "main", "value")) {
                ((ModInitializer) create(name)).onInitialize();
            }
        }
        for (JsonObject json : modJsons) {
            for (String name : strings(json.getAsJsonObject("entrypoints"), "client", "value")) {
                ((ClientModInitializer) create(name)).onInitializeClient();
            }
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}

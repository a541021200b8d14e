package io.github.valtetor.easymobspawncontrol.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Caches the sorted biome registry keys currently available to the client, read
 * straight from the level's registry access.
 */
public final class BiomeListCache {

    /**
     * Replaced wholesale on refresh and never modified in place, so a list returned by get() stays
     * unchanged after later refreshes.
     */
    private static List<String> ids = List.of();

    private BiomeListCache() {}

    public static List<String> get() {
        return ids;
    }

    public static void clear() {
        ids = List.of();
    }

    /** Re-reads the biome registry keys from the active client level. */
    public static void refresh() {
        Minecraft mc = Minecraft.getInstance();
        refresh(mc.level);
    }

    public static void refresh(Level level) {
        // A missing level or a registry access without biomes keeps the previous list instead of
        // clearing it.
        if (level == null) return;
        Registry<Biome> registry =
                level.registryAccess().lookup(Registries.BIOME).orElse(null);
        if (registry == null) return;
        ids = registry.keySet().stream()
                .map(Identifier::toString)
                .sorted()
                .toList();
    }
}

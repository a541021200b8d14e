/*
 * Matches a biome holder against one selector string or a set of them, where '#' marks a biome tag
 * and anything else is a biome id. A holder with no registry key never matches, except that a null
 * or empty set matches any biome. The single-selector form retries an id that fails to parse with
 * a "minecraft:" prefix, while the set form skips such entries and returns on the first match.
 */
package io.github.valtetor.easymobspawncontrol;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public class BiomeUtil {
    /**
     * Checks if a biome matches a single selector string, which can be a direct biome id
     * (e.g. "minecraft:plains" or "plains") or a tag id prefixed with '#'
     * (e.g. "#minecraft:desert").
     */
    public static boolean matchesBiomeSelector(Holder<Biome> biome, String selector) {
        if (selector == null) return false;
        selector = selector.trim();
        if (selector.isEmpty()) return false;

        // Ids are compared by registry key, so a holder without one gives false.
        Identifier biomeId = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
        if (biomeId == null) return false;

        if (selector.startsWith("#")) {
            Identifier tagId = Identifier.tryParse(selector.substring(1));
            if (tagId == null) return false;
            TagKey<Biome> tag = TagKey.create(Registries.BIOME, tagId);
            // Tag membership comes from the tags bound to the holder.
            return biome.is(tag);
        } else {
            Identifier direct = Identifier.tryParse(selector);
            if (direct == null) {
                // The prefix is tried only when the first parse fails.
                direct = Identifier.tryParse("minecraft:" + selector);
                if (direct != null && direct.equals(biomeId)) return true;
                return false;
            }
            return direct.equals(biomeId);
        }
    }

    public static boolean matchesBiomeSelectors(Holder<Biome> biome, Set<String> selectors) {
        // No selectors means no restriction, so this returns true before the key is even checked.
        if (selectors == null || selectors.isEmpty()) return true;
        Identifier biomeId = biome.unwrapKey().map(k -> k.identifier()).orElse(null);
        if (biomeId == null) return false;
        for (String selector : selectors) {
            // Blank and unparsable entries are skipped, and the first matching entry returns true.
            if (selector == null || selector.isBlank()) continue;
            selector = selector.trim();
            if (selector.startsWith("#")) {
                Identifier tagId = Identifier.tryParse(selector.substring(1));
                if (tagId == null) continue;
                TagKey<Biome> tag = TagKey.create(Registries.BIOME, tagId);
                if (biome.is(tag)) return true;
            } else {
                Identifier direct = Identifier.tryParse(selector);
                if (direct != null && direct.equals(biomeId)) return true;
            }
        }
        return false;
    }
}

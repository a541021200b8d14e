/*
 * Loads spawn_variants.json into an id-keyed map when the class initialises, trims and
 * de-duplicates the entries, and writes them back sorted. To pick a variant for a mob, it gathers
 * the variant ids that the mob's equipment, attribute and drop sections mention and keeps those
 * whose dimensions match. It sorts them by descending priority, then by id ignoring case, and
 * returns the first one whose conditions all pass. Mutating methods are synchronized and swap in a
 * whole new map, while readers use whichever map is current. The chosen id is stamped into the
 * entity's custom data so it can be read back later.
 */
package io.github.valtetor.easymobspawncontrol.variants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.AttributeStorage;
import io.github.valtetor.easymobspawncontrol.ConfigBackup;
import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.MobSpawnDeniedAccessor;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.GateContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.component.CustomData;

import org.slf4j.Logger;

/**
 * Named variants (shared condition sets) in one file:
 *
 * <p>{@code spawn_variants.json} in the config directory -> {@link VariantFile}
 *
 * <p>Other sections only reference ids; {@link #resolve} tests candidates in
 * priority order and returns the first match.
 */
public final class VariantStorage {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final Path VARIANTS_FILE = Storage.CONFIG_DIR.resolve("spawn_variants.json");

    /** Replaced as a whole; readers see an old or new map, never a partial one. */
    private static Map<String, SpawnVariant> variants = new LinkedHashMap<>();

    static {
        // The first use of the class loads the file, and if the file is missing it is created
        // empty.
        VariantStorage.reload();
    }

    private VariantStorage() {
    }

    /**
     * A read error gives an empty VariantFile, so a malformed file clears every variant in memory
     * but leaves the file on disk untouched.
     */
    public static synchronized void reload() {
        final VariantFile file = VariantStorage.read();
        VariantStorage.variants = VariantStorage.sanitize(file.variants);
    }

    public static synchronized void save() {
        final VariantFile file = new VariantFile();
        // The file is written in resolution order rather than insertion order.
        file.variants = VariantStorage.sorted();
        // afterWrite is reached only when the write succeeds, and a failure is only logged.
        ConfigBackup.beforeWrite();
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(VARIANTS_FILE, GSON.toJson(file), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            ConfigBackup.afterWrite();
        } catch (final Exception e) {
            LOGGER.error("Failed to write spawn variants {}", VARIANTS_FILE, e);
        }
    }

    public static synchronized void setAll(final Collection<SpawnVariant> values) {
        // Only the list is copied, so sanitize trims ids, mobs and dimensions on the caller's own
        // SpawnVariant objects.
        VariantStorage.variants = VariantStorage.sanitize(values == null ? List.of() : new ArrayList<>(values));
        VariantStorage.save();
    }

    public static SpawnVariant get(final String id) {
        return id == null ? null : VariantStorage.variants.get(id);
    }

    public static Collection<SpawnVariant> all() {
        // This is a live view of the current map only; after a reload or setAll, an earlier view
        // keeps showing the old map.
        return VariantStorage.variants.values();
    }

    public static List<SpawnVariant> sorted() {
        final List<SpawnVariant> result = new ArrayList<>(VariantStorage.variants.values());
        // For example, priorities 5 "b", 5 "A" and 1 "c" sort as A, b, c.
        result.sort(Comparator.comparingInt((SpawnVariant variant) -> variant.priority).reversed()
                .thenComparing(variant -> variant.id, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /** Variant ids referenced by a mob's equipment, attribute and drop sections, in first-mention order. */
    public static List<String> referencedVariantsForMob(final String mobId) {
        // A LinkedHashSet drops repeats but keeps the first position, so equipment ids come first,
        // then attribute ids, then drop ids.
        final Set<String> ids = new LinkedHashSet<>();
        ids.addAll(EquipmentStorage.variantIdsForMob(mobId));
        ids.addAll(AttributeStorage.variantIdsForMob(mobId));
        ids.addAll(DropStorage.variantIdsForMob(mobId));
        return new ArrayList<>(ids);
    }

    /**
     * First matching variant id ("" for none) for a live mob, using the
     * spawn reason recorded on the mob.
     */
    public static String resolve(final ServerLevel level, final Mob mob) {
        return VariantStorage.resolve(
                level,
                mob,
                ((MobSpawnDeniedAccessor) mob).easy_mob_spawn_control$getSpawnReason());
    }

    public static String resolve(final ServerLevel level, final Mob mob, final EntitySpawnReason spawnType) {
        // "" means no variant, and callers treat it the same way storeVariant treats an empty id.
        if (level == null || mob == null || VariantStorage.variants.isEmpty()) return "";
        final Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (key == null) return "";
        final String mobId = key.toString();

        final List<SpawnVariant> candidates = new ArrayList<>();
        for (final String id : VariantStorage.referencedVariantsForMob(mobId)) {
            final SpawnVariant variant = VariantStorage.variants.get(id);
            // Ids that are mentioned but absent from the map, for example dropped by sanitize, are
            // skipped silently.
            if (variant == null || !variant.appliesTo(level.dimension().identifier())) continue;
            candidates.add(variant);
        }
        if (candidates.isEmpty()) return "";

        // Uses the same ordering as sorted(), so the highest-priority match wins, and equal
        // priorities fall back to case-insensitive id order.
        candidates.sort(Comparator.comparingInt((SpawnVariant variant) -> variant.priority).reversed()
                .thenComparing(variant -> variant.id, String.CASE_INSENSITIVE_ORDER));

        final GateContext context = GateContext.get();
        // The context must hold this mob before any condition is tested.
        context.setMob(level, mob, spawnType);
        for (final SpawnVariant variant : candidates) {
            // Null conditions inside a variant are ignored by test, so only the non-null ones must
            // all hold.
            if (variant.test(context)) return variant.id;
        }
        return "";
    }

    /** The stamped id, or "" when none. */
    public static String storedVariant(final Entity entity) {
        final CustomData data = entity.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        // A missing key yields "" and not null.
        return data.copyTag().getString(SpawnVariant.NBT_TAG).orElse("");
    }

    /** Stamp (or clear, for a null/empty id) the matched variant on an entity's custom data. */
    public static void storeVariant(final Entity entity, final String variant) {
        final CustomData current = entity.get(DataComponents.CUSTOM_DATA);
        // Works on a copy of the tag and then sets a new component, so the previous CustomData is
        // never changed in place.
        final CompoundTag tag = current == null ? new CompoundTag() : current.copyTag();
        if (variant == null || variant.isEmpty()) {
            tag.remove(SpawnVariant.NBT_TAG);
        } else {
            tag.putString(SpawnVariant.NBT_TAG, variant);
        }
        entity.setComponent(
                DataComponents.CUSTOM_DATA,
                tag.isEmpty() ? CustomData.EMPTY : CustomData.of(tag));
    }

    /**
     * Cleans each variant in place and keeps only valid ones, where the first valid entry for an
     * id wins and later duplicates are dropped.
     */
    private static Map<String, SpawnVariant> sanitize(final Collection<SpawnVariant> values) {
        final Map<String, SpawnVariant> result = new LinkedHashMap<>();
        final Set<String> seen = new HashSet<>();
        if (values == null) return result;
        for (final SpawnVariant variant : values) {
            if (variant == null) continue;
            if (variant.id != null) variant.id = variant.id.trim();
            if (variant.mob != null) {
                variant.mob = variant.mob.trim();
                if (variant.mob.isEmpty()) variant.mob = null;
            }
            if (variant.dimensions != null) {
                final List<String> cleaned = new ArrayList<>();
                for (final String dimension : variant.dimensions) {
                    if (dimension == null) continue;
                    final String trimmed = dimension.trim();
                    if (trimmed.isEmpty()) continue;
                    // A wildcard discards everything before and after it, so ["
                    // minecraft:overworld ", "", "*", "x"] becomes ["*"].
                    if ("*".equals(trimmed)) {
                        cleaned.clear();
                        cleaned.add("*");
                        break;
                    }
                    cleaned.add(trimmed);
                }
                // A list left empty after cleaning becomes null, which appliesTo treats as all
                // dimensions.
                variant.dimensions = cleaned.isEmpty() ? null : cleaned;
            }
            // This avoids a null list on kept objects, but an empty list still fails isValid, so
            // such a variant is dropped.
            if (variant.conditions == null) variant.conditions = new ArrayList<>();
            // Validity is checked first, so an invalid entry never claims an id ahead of a later
            // valid one; ids are matched case-sensitively after trimming.
            if (variant.isValid() && seen.add(variant.id)) {
                result.put(variant.id, variant);
            }
        }
        return result;
    }

    private static VariantFile read() {
        // A missing file is created holding version 1 and an empty list.
        if (!Files.exists(VARIANTS_FILE)) {
            final VariantFile empty = new VariantFile();
            VariantStorage.write(empty);
            return empty;
        }
        try {
            final String json = Files.readString(VARIANTS_FILE, StandardCharsets.UTF_8).strip();
            // A blank file yields no variants and is not rewritten.
            if (json.isEmpty()) return new VariantFile();
            if (json.startsWith("[")) {
                // Tolerate a bare JSON array of variants.
                final VariantFile file = new VariantFile();
                final List<SpawnVariant> list = GSON.fromJson(json, new TypeToken<List<SpawnVariant>>() {
                }.getType());
                // A JSON null array is turned into an empty list.
                file.variants = list == null ? new ArrayList<>() : list;
                return file;
            }
            final VariantFile file = GSON.fromJson(json, VariantFile.class);
            // An explicit "variants": null survives here as a null list, which sanitize then
            // treats as empty.
            return file == null ? new VariantFile() : file;
        } catch (final Exception e) {
            LOGGER.error("Failed to read spawn variants {}", VARIANTS_FILE, e);
            return new VariantFile();
        }
    }

    /**
     * Unlike save, this write skips the ConfigBackup calls.
     */
    private static void write(final VariantFile file) {
        try {
            Files.createDirectories(Storage.CONFIG_DIR);
            Files.writeString(VARIANTS_FILE, GSON.toJson(file), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (final Exception e) {
            LOGGER.error("Failed to write spawn variants {}", VARIANTS_FILE, e);
        }
    }

    private static final class VariantFile {
        /**
         * The version is written out, but nothing in this class reads it back.
         */
        int version = 1;
        List<SpawnVariant> variants = new ArrayList<>();
    }
}

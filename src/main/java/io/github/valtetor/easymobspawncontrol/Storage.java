/*
 * Holds the spawn-control configuration in public static fields, loading it from JSON files under
 * config/EasyMSC when the class is first initialized and again on each reload call. Files are read
 * through readJson or readObjectList, which fall back to defaults, and most results are sanitized
 * before they replace the field. Save methods assign the new value to the static field and write
 * its file; biome bans and gates also rebuild BiomeBanCache or GateEngine. The nested types are
 * the Gson shapes of the group files, and the parsers and unparsers convert them to and from text
 * lines, either JSON objects or a pipe-separated format. Query methods such as getSpawnRate,
 * getMatchingSpawnRule and the ban checks read the current static fields.
 */
package io.github.valtetor.easymobspawncontrol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.gates.GateEngine;
import io.github.valtetor.easymobspawncontrol.gates.GateFile;
import io.github.valtetor.easymobspawncontrol.gates.GateMode;
import io.github.valtetor.easymobspawncontrol.gates.MobSelector;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class Storage {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Pretty printing keeps the files readable for hand editing; with HTML escaping disabled,
     * characters such as '<', '>', '=' and '&' are written literally instead of as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * A relative path, so it resolves against the process working directory; every file constant
     * below lives inside it, and init creates it before anything is read.
     */
    public static final Path CONFIG_DIR = Paths.get("config", "EasyMSC");

    public static final Path BANS_FILE = CONFIG_DIR.resolve("bans.json");

    public static final Path SPAWN_RATES_FILE = CONFIG_DIR.resolve("spawn_rates.json");

    public static final Path NATURAL_SPAWN_RATES_FILE = CONFIG_DIR.resolve("natural_spawn_rates.json");

    public static final Path WORLD_GEN_SPAWN_RATES_FILE = CONFIG_DIR.resolve("world_gen_spawn_rates.json");

    public static final Path SPAWN_CAPS_FILE = CONFIG_DIR.resolve("spawn_caps.json");

    public static final Path DIMENSION_BANS_FILE = CONFIG_DIR.resolve("dimension_bans.json");

    public static final Path DIMENSION_SPAWN_CAPS_FILE = CONFIG_DIR.resolve("dimension_spawn_caps.json");

    public static final Path DISABLED_MOB_SPAWN_TYPES_FILE = CONFIG_DIR.resolve("disabled_mob_spawn_types.json");

    public static final Path BIOME_BANS_FILE = CONFIG_DIR.resolve("biome_bans.json");

    public static final Path BIOME_SPAWNS_FILE = CONFIG_DIR.resolve("biome_spawns.json");

    public static final Path BIOME_SPAWN_ASSIGNMENTS_FILE = CONFIG_DIR.resolve("biome_spawn_assignments.json");

    public static final Path SPAWN_RULES_FILE = CONFIG_DIR.resolve("spawn_rules.json");

    public static final Path SPAWN_RULE_ASSIGNMENTS_FILE = CONFIG_DIR.resolve("spawn_rule_assignments.json");

    public static final Path SPAWN_GATES_FILE = CONFIG_DIR.resolve("spawn_gates.json");

    public static final Path SPAWN_GATE_ASSIGNMENTS_FILE = CONFIG_DIR.resolve("spawn_gate_assignments.json");

    public static final Path STRUCTURE_SPAWNS_FILE = CONFIG_DIR.resolve("structure_spawns.json");

    public static final Path STRUCTURE_SPAWN_ASSIGNMENTS_FILE = CONFIG_DIR.resolve("structure_spawn_assignments.json");

    public static final Path DISCARD_CHANCES_FILE = CONFIG_DIR.resolve("discard_chances.json");

    public static final Path MISC_FILE = CONFIG_DIR.resolve("misc.json");

    /**
     * Largest global spawn rate. reload, saveSpawnRates and resetSpawnRates recompute it, and it
     * falls back to 1 when spawnRates is empty.
     */
    private static float maxSpawnRate = 1f;
    /**
     * gateCenter returns this array for dimensions without a usable center, so every such caller
     * gets the same instance.
     */
    private static final double[] GATE_ZERO_CENTER = {0.0, 0.0};

    /**
     * Keyed by mob id. When a mob has an entry here, getSpawnRate returns it ahead of the natural
     * and world-generation maps below. All three maps are clamped to 0..Const.MAX_SPAWN_RATE on
     * load and save.
     */
    public static Map<String, Double> spawnRates = new HashMap<>();
    public static Map<String, Double> naturalSpawnRates = new HashMap<>();
    public static Map<String, Double> worldGenSpawnRates = new HashMap<>();
    /**
     * Keyed by lower-cased category name. Values outside 0..Const.MAX_SPAWN_CAP are dropped, not
     * clamped.
     */
    public static Map<String, Integer> spawnCaps = new HashMap<>();
    /**
     * Maps a dimension id to category-name caps. getMobCapForDimension returns -1 when a dimension
     * or category has no entry.
     */
    public static Map<String, Map<String, Integer>> dimensionSpawnCaps = new HashMap<>();
    /**
     * Global ban list; getSpawnRate checks it before anything else. Blank entries are filtered out
     * on load and on save.
     */
    public static ArrayList<String> bannedMobs = new ArrayList<>();
    public static Map<String, Set<String>> dimensionBannedMobs = new HashMap<>();
    /**
     * Keyed by the enum, not by string. The file stores the constant names, and
     * readDisabledSpawnTypes matches them case-insensitively.
     */
    public static Map<EntitySpawnReason, Set<String>> disabledMobSpawnTypes = new HashMap<>();
    /**
     * Raw selector map, keyed by a biome id or a '#'-prefixed tag. Holder-based lookups go through
     * BiomeBanCache, which has to be rebuilt whenever this map is replaced.
     */
    public static Map<String, Set<String>> biomeBannedMobs = new HashMap<>();

    // Biome spawn groups: name -> BiomeSpawn definition
    public static Map<String, BiomeSpawn> biomeSpawns = new HashMap<>();
    // Mob -> set of biome spawn group names
    public static Map<String, Set<String>> biomeSpawnAssignments = new HashMap<>();

    // Spawn rule groups: name -> SpawnRule definition
    public static Map<String, SpawnRule> spawnRules = new HashMap<>();
    // Mob -> set of spawn rule group names
    public static Map<String, Set<String>> spawnRuleAssignments = new HashMap<>();
    /**
     * reload and saveGates replace the four gate fields together and then pass them to
     * GateEngine.rebuild. Change them through saveGates so the engine stays in step.
     */
    public static boolean gatesEnabled = true;
    /**
     * Maps a dimension id string to a center array of at least two values. The LinkedHashMap keeps
     * entries in file order when they are written back.
     */
    public static Map<String, double[]> gateCenters = new LinkedHashMap<>();
    public static Map<String, GateDefinition> spawnGates = new HashMap<>();
    /**
     * After sanitizing, only assignments whose gate id exists in spawnGates remain, and only one
     * per gate and mob-scope pair.
     */
    public static List<GateAssignment> spawnGateAssignments = new ArrayList<>();

    // Structure spawn groups: name -> StructureSpawn definition
    public static Map<String, StructureSpawn> structureSpawns = new HashMap<>();
    // Mob -> set of structure spawn group names
    public static Map<String, Set<String>> structureSpawnAssignments = new HashMap<>();

    // Discard chances: mob -> discard chance
    public static Map<String, Double> discardChances = new HashMap<>();

    // Misc settings (-1 = use vanilla)
    public static int creatureNaturalSpawnCheckTicks = -1;
    public static double monsterSpawnInterval = 1.0;
    public static int sparseMobRangeMonsters = -1;
    public static int sparseMobRangeCreatures = -1;

    /**
     * getDefaultCaps fills this on its first call and never refreshes it afterwards.
     */
    public static Map<String, Integer> defaultSpawnCaps = new HashMap<>();
    /**
     * Lower-cased category names, cached so the per-spawn cap lookups do not rebuild the string on
     * every call.
     */
    private static final Map<MobCategory, String> CATEGORY_KEYS = new HashMap<>();
    static {
        for (MobCategory c : MobCategory.values()) CATEGORY_KEYS.put(c, c.getName().toLowerCase());
    }

    /**
     * Gson needs these TypeToken-captured types to keep the generic parameters at runtime. Passing
     * a raw List.class or Map.class would lose the element types.
     */
    private static final Type LIST_STRING = new TypeToken<List<String>>() {
    }.getType();
    private static final Type MAP_STRING_DOUBLE = new TypeToken<Map<String, Double>>() {
    }.getType();
    private static final Type MAP_STRING_INTEGER = new TypeToken<Map<String, Integer>>() {
    }.getType();
    private static final Type MAP_STRING_SET_STRING = new TypeToken<Map<String, Set<String>>>() {
    }.getType();
    private static final Type MAP_STRING_MAP_STRING_INTEGER = new TypeToken<Map<String, Map<String, Integer>>>() {
    }.getType();

    private static final Type LIST_BIOME_SPAWN = new TypeToken<List<BiomeSpawn>>() {
    }.getType();
    private static final Type LIST_SPAWN_RULE = new TypeToken<List<SpawnRule>>() {
    }.getType();
    private static final Type LIST_GATE_ASSIGNMENT = new TypeToken<List<GateAssignment>>() {
    }.getType();
    private static final Type LIST_STRUCTURE_SPAWN = new TypeToken<List<StructureSpawn>>() {
    }.getType();

    static {
        // Static initializers run in textual order, so this block comes after every constant
        // above, including the TypeTokens that reload needs. Static fields declared further down
        // with initializers are assigned only after this block finishes.
        init();
        reload();
    }

    /**
     * One biome spawn group. Gson fills it from the object file format, or the line parsers build
     * it. The save methods overwrite its name with the map key.
     */
    public static class BiomeSpawn {
        public String name = "";
        public Set<String> biomeIds = new LinkedHashSet<>();
        /**
         * The category is kept as its name string. The constructor stores MobCategory.getName(),
         * and getCategory resolves the string back case-insensitively.
         */
        public String category;
        public int weight;
        public int minCount;
        public int maxCount;
        /**
         * Optional mob scope; null means the group applies to every mob. migrateMobScopes fills it
         * in when the group name is a registered entity id.
         */
        public MobSelector availability;
        public BiomeSpawnType type = BiomeSpawnType.ADD_OR_OVERRIDE;

        /**
         * Gson uses this constructor and fills the public fields directly, so it never runs the
         * other constructor.
         */
        public BiomeSpawn() {
        }

        public BiomeSpawn(Set<String> biomeIds, MobCategory category, int weight, int minCount, int maxCount) {
            this();
            this.biomeIds = biomeIds;
            // A null category stays null, and getCategory then also returns null.
            this.category = category != null ? category.getName() : null;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        public enum BiomeSpawnType {
            ADD_OR_OVERRIDE,
            REMOVE_DEFAULT
        }

        /**
         * Sentinel group with an empty biome set, so it matches every biome. reload and
         * parseBiomeSpawns insert it under its fixed name after the file entries, which replaces
         * any file group that uses the same name.
         */
        public static final BiomeSpawn REMOVE_DEFAULT_BIOME_SPAWNS = new BiomeSpawn(Set.of(), MobCategory.MISC, 1, 1, 1);
        public static final String REMOVE_DEFAULT_BIOME_SPAWNS_NAME = "0_remove_default_biome_spawns";

        static {
            REMOVE_DEFAULT_BIOME_SPAWNS.name = REMOVE_DEFAULT_BIOME_SPAWNS_NAME;
            REMOVE_DEFAULT_BIOME_SPAWNS.type = BiomeSpawnType.REMOVE_DEFAULT;
        }

        /**
         * Distinguishes the remover groups from ordinary ADD_OR_OVERRIDE groups.
         */
        public boolean isDefaultSpawnsRemover() {
            return type == BiomeSpawnType.REMOVE_DEFAULT;
        }

        public boolean appliesToMob(String mobId) {
            return availability == null || availability.matches(mobId);
        }

        public boolean appliesToMob(EntityType<?> entityType) {
            // When a scope is set, a null entity type never matches, because && binds tighter than
            // ||.
            return availability == null || entityType != null && availability.matches(entityType);
        }

        public boolean appliesToBiome(Holder<Biome> biome) {
            // A null or empty biome list matches every biome. Otherwise the ids and '#tags' go
            // through matchesBiomeSelectors.
            return biomeIds == null || biomeIds.isEmpty() || matchesBiomeSelectors(biome, biomeIds);
        }

        public MobCategory getCategory() {
            // Linear scan over the enum. An unknown string yields null, and unparseBiomeSpawns
            // skips groups whose category resolves to null.
            if (category == null) return null;
            for (MobCategory mc : MobCategory.values()) {
                if (mc.getName().equalsIgnoreCase(category)) return mc;
            }
            return null;
        }

        public String getBiomeIdsAsString(String separator) {
            // Returns null rather than an empty string when no biomes are listed.
            return biomeIds != null && !biomeIds.isEmpty() ? String.join(separator, biomeIds) : null;
        }
    }

    // Spawn rule definition: conditions that must be met for a mob to spawn in a biome
    public static class SpawnRule {
        /**
         * saveSpawnRules and the parsers overwrite this with the group's map key.
         */
        public String name = "";
        /**
         * getMatchingSpawnRule keeps the highest priority. When priorities are equal, the first
         * group in assignment order wins.
         */
        public int priority;

        /**
         * Combined light bounds; the validator limits them to 0..15. checkSpawn ignores them
         * whenever any block or sky light bound is set.
         */
        public @Nullable Integer minLight;
        public @Nullable Integer maxLight;

        public @Nullable Integer minBlockLight;
        public @Nullable Integer maxBlockLight;

        public @Nullable Integer minSkyLight;
        public @Nullable Integer maxSkyLight;

        /**
         * Time-of-day ticks, compared by checkSpawn against a value in 0..23999. A dayFrom greater
         * than dayTo wraps past midnight.
         */
        public @Nullable Integer dayFrom;
        public @Nullable Integer dayTo;

        // Y coordinate range: from <= y <= to
        public @Nullable Integer heightFrom;
        public @Nullable Integer heightTo;

        // Weather: "any", "clear", "rain", "thunder"
        public @Nullable String weather;
        // Sky access, vanilla-style naming. "require" = canSeeSky, "no_sky" = !canSeeSky.
        public @Nullable String skyAccess;
        // Required ground block ids. null or empty = any ground allowed.
        public @Nullable Set<String> blockIds;

        // Biome ids or #tags; empty = applies to any biome
        public Set<String> biomeIds = new LinkedHashSet<>();

        // Strict: only strict rules are considered when a strict lookup is requested.
        public boolean strict = false;

        /**
         * Optional mob scope; null means every mob. migrateMobScopes fills it in when the rule
         * name is a registered entity id.
         */
        public MobSelector availability;

        /**
         * Rules that Gson loads through this constructor skip normalizeWeather and
         * normalizeSkyAccess, so weather and skyAccess hold whatever the file contains.
         */
        public SpawnRule() {
        }

        public SpawnRule(int priority, @Nullable Integer minLight, @Nullable Integer maxLight,
                         @Nullable Integer dayFrom, @Nullable Integer dayTo,
                         @Nullable Integer heightFrom, @Nullable Integer heightTo,
                         @Nullable String weather, @Nullable String skyAccess,
                         @Nullable Set<String> blockIds, Set<String> biomeIds) {
            this.priority = priority;
            this.minLight = minLight;
            this.maxLight = maxLight;
            this.dayFrom = dayFrom;
            this.dayTo = dayTo;
            this.heightFrom = heightFrom;
            this.heightTo = heightTo;
            // Unknown weather or sky access strings become "any", which turns that check off.
            this.weather = normalizeWeather(weather);
            this.skyAccess = normalizeSkyAccess(skyAccess);
            // The block set is copied, so later edits by the caller do not reach the rule. A null
            // set leaves the field null, which means any ground.
            if (blockIds != null) this.blockIds = new LinkedHashSet<>(blockIds);
            // The biome set, unlike blockIds, is kept by reference. Null becomes a fresh empty
            // set, which means every biome.
            this.biomeIds = biomeIds != null ? biomeIds : new LinkedHashSet<>();
        }

        public SpawnRule(int priority, @Nullable Integer minLight, @Nullable Integer maxLight,
                         @Nullable Integer dayFrom, @Nullable Integer dayTo,
                         @Nullable Integer heightFrom, @Nullable Integer heightTo,
                         @Nullable String weather, @Nullable String skyAccess,
                         @Nullable Set<String> blockIds, Set<String> biomeIds, boolean strict) {
            // Delegates everything else to the eleven-argument constructor, so weather and sky
            // access are normalized here as well. Block and sky light bounds are not constructor
            // parameters; the parsers assign them afterwards.
            this(priority, minLight, maxLight, dayFrom, dayTo, heightFrom, heightTo, weather, skyAccess, blockIds, biomeIds);
            this.strict = strict;
        }

        /**
         * Example: " Rain " is trimmed and lower-cased to "rain", while "snow" becomes "any".
         */
        private static String normalizeWeather(@Nullable String value) {
            if (value == null) return "any";
            value = value.trim().toLowerCase();
            return switch (value) {
                case "clear", "rain", "thunder" -> value;
                default -> "any";
            };
        }

        private static String normalizeSkyAccess(@Nullable String value) {
            if (value == null) return "any";
            value = value.trim().toLowerCase();
            return switch (value) {
                case "require", "no_sky" -> value;
                default -> "any";
            };
        }

        public Set<Identifier> getBlockIds() {
            // Returns null when the rule has no ground filter, and an empty set when every id
            // fails Identifier.tryParse.
            if (blockIds == null) return null;
            Set<Identifier> out = new LinkedHashSet<>();
            for (String s : blockIds) {
                Identifier id = Identifier.tryParse(s);
                if (id != null) out.add(id);
            }
            return out;
        }

        public String getBlockIdsAsString(String separator) {
            return blockIds != null && !blockIds.isEmpty() ? String.join(separator, blockIds) : null;
        }

        public String getBiomeIdsAsString(String separator) {
            return biomeIds != null && !biomeIds.isEmpty() ? String.join(separator, biomeIds) : null;
        }

        /**
         * True when at least one condition narrows spawning. A rule that sets only biome ids,
         * priority or strict counts as having no rule.
         */
        public boolean hasAnyRule() {
            return minLight != null || maxLight != null
                    || minBlockLight != null || maxBlockLight != null
                    || minSkyLight != null || maxSkyLight != null
                    || dayFrom != null || dayTo != null
                    || heightFrom != null || heightTo != null
                    || weather != null && !weather.equalsIgnoreCase("any")
                    || skyAccess != null && !skyAccess.equalsIgnoreCase("any")
                    || blockIds != null && !blockIds.isEmpty();
        }

        public boolean appliesToMob(String mobId) {
            return availability == null || availability.matches(mobId);
        }

        public boolean appliesToBiome(Holder<Biome> biome) {
            return biomeIds == null || biomeIds.isEmpty() || matchesBiomeSelectors(biome, biomeIds);
        }

        /**
         * Checks run in this order: light, time, height, weather, sky access, ground block. The
         * first check that fails returns false, and a rule with no conditions returns true.
         */
        public boolean checkSpawn(LevelAccessor level, BlockPos spawnPos, BlockPos groundPos) {
            // Separate block or sky bounds take over from the combined bounds. If any of the four
            // is set, minLight and maxLight are not consulted at all.
            if (minBlockLight != null || maxBlockLight != null || minSkyLight != null || maxSkyLight != null) {
                if (minBlockLight != null || maxBlockLight != null) {
                    int blockLight = level.getBrightness(LightLayer.BLOCK, spawnPos);
                    int min = minBlockLight != null ? minBlockLight : 0;
                    // A one-sided bound uses the full 0..15 range for its other end. For example,
                    // setting only minBlockLight to 8 accepts block light 8 through 15.
                    int max = maxBlockLight != null ? maxBlockLight : 15;
                    if (blockLight < min || blockLight > max) return false;
                }
                if (minSkyLight != null || maxSkyLight != null) {
                    int skyLight = level.getBrightness(LightLayer.SKY, spawnPos);
                    int min = minSkyLight != null ? minSkyLight : 0;
                    int max = maxSkyLight != null ? maxSkyLight : 15;
                    if (skyLight < min || skyLight > max) return false;
                }
            } else if (minLight != null || maxLight != null) {
                // Without split bounds, one brightness value for the position is compared against
                // the combined range.
                int light = level.getMaxLocalRawBrightness(spawnPos);
                int min = minLight != null ? minLight : 0;
                int max = maxLight != null ? maxLight : 15;
                if (light < min || light > max) return false;
            }

            if (dayFrom != null || dayTo != null) {
                // Only a full Level has a clock; any other accessor is treated as tick 0. The
                // modulo folds an absolute time into one day, so 50000 becomes 2000.
                long dayTime = level instanceof Level l ? l.getOverworldClockTime() % 24000L : 0L;
                long from = dayFrom != null ? dayFrom : 0;
                // Example: from 13000 and to 1000 is a wrapping range. A dayTime of 500 passes
                // because 500 <= 1000, while 12000 fails both tests.
                long to = dayTo != null ? dayTo : 23999;
                // A range with from > to wraps around midnight
                boolean inRange = from <= to
                        ? dayTime >= from && dayTime <= to
                        : dayTime >= from || dayTime <= to;
                if (!inRange) return false;
            }

            if (heightFrom != null || heightTo != null) {
                int y = spawnPos.getY();
                // A missing height bound is open-ended. Setting only heightTo to 0 accepts any y
                // at or below 0.
                int from = heightFrom != null ? heightFrom : Integer.MIN_VALUE;
                int to = heightTo != null ? heightTo : Integer.MAX_VALUE;
                if (y < from || y > to) return false;
            }

            // The weather step is skipped when the accessor is not a Level, so such checks pass.
            if (weather != null && !weather.equalsIgnoreCase("any")
                    && level instanceof Level l) {
                boolean raining = l.isRaining();
                boolean thundering = l.isThundering();
                // "rain" excludes thunderstorms, while "thunder" only needs thundering. An
                // unrecognised stored value passes.
                boolean weatherOk = switch (weather.toLowerCase()) {
                    case "clear" -> !raining && !thundering;
                    case "rain" -> raining && !thundering;
                    case "thunder" -> thundering;
                    default -> true;
                };
                if (!weatherOk) return false;
            }

            if (skyAccess != null && !skyAccess.equalsIgnoreCase("any")) {
                boolean canSeeSky = level.canSeeSky(spawnPos);
                // "require" rejects positions without sky view and "no_sky" rejects positions with
                // it. Any other stored value passes.
                if ("require".equalsIgnoreCase(skyAccess) && !canSeeSky) return false;
                if ("no_sky".equalsIgnoreCase(skyAccess) && canSeeSky) return false;
            }

            // The ground block is checked only when GroundCheckQueue.canReadGround allows it for
            // this level. Otherwise a rule with a block filter passes this step.
            if (blockIds != null && !blockIds.isEmpty() && GroundCheckQueue.canReadGround(level)
                    && !matchesGroundBlock(level, groundPos)) {
                return false;
            }

            return true;
        }

        public boolean hasGroundFilter() {
            return blockIds != null && !blockIds.isEmpty();
        }

        /**
         * Compares the registry key string of the block at groundPos, such as
         * "minecraft:grass_block", against blockIds. blockIds must be non-null; checkSpawn's guard
         * ensures that.
         */
        public boolean matchesGroundBlock(LevelAccessor level, BlockPos groundPos) {
            Identifier actualBlock = BuiltInRegistries.BLOCK.getKey(level.getBlockState(groundPos).getBlock());
            return actualBlock != null && blockIds.contains(actualBlock.toString());
        }
    }

    /**
     * Structure counterpart of BiomeSpawn. It lists structure ids instead of biomes, has no
     * add-or-remove type, and can name a spawn rule group.
     */
    public static class StructureSpawn {
        public String name = "";
        public Set<String> structureIds = new LinkedHashSet<>();
        public String category;
        public int weight;
        public int minCount;
        public int maxCount;
        /**
         * Name of a spawn rule group. The JSON parser stores null when the string is empty.
         */
        public @Nullable String spawnRule;
        public MobSelector availability;

        public StructureSpawn() {
        }

        public StructureSpawn(Set<String> structureIds, MobCategory category, int weight, int minCount, int maxCount, @Nullable String spawnRule) {
            this();
            this.structureIds = structureIds;
            this.category = category != null ? category.getName() : null;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.spawnRule = spawnRule;
        }

        public MobCategory getCategory() {
            if (category == null) return null;
            for (MobCategory mc : MobCategory.values()) {
                if (mc.getName().equalsIgnoreCase(category)) return mc;
            }
            return null;
        }

        public String getStructureIdsAsString(String separator) {
            return structureIds != null && !structureIds.isEmpty() ? String.join(separator, structureIds) : null;
        }

        public boolean appliesToMob(String mobId) {
            return availability == null || availability.matches(mobId);
        }

        public boolean appliesToMob(EntityType<?> entityType) {
            return availability == null || entityType != null && availability.matches(entityType);
        }
    }

    /**
     * Gson shape of misc.json. In the int fields, -1 keeps vanilla behaviour, matching the static
     * fields the values are copied into.
     */
    public static class MiscSettings {
        public int creatureNaturalSpawnCheckTicks = -1;
        public double monsterSpawnInterval = 1.0;
        public int sparseMobRangeMonsters = -1;
        public int sparseMobRangeCreatures = -1;
    }

    /**
     * Creates the config directory, then calls ConfigBackup.beforeLoad. A failed directory
     * creation is only logged, and the later reads then fall back to their defaults.
     */
    public static void init() {
        try {
            Files.createDirectories(CONFIG_DIR);
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory {}", CONFIG_DIR, e);
        }
        ConfigBackup.beforeLoad();
    }

    /**
     * If the file is missing, the fallback is written out and returned, so the first load creates
     * each file read this way. An empty file or a JSON null also yields the fallback, and read or
     * parse errors are logged and return it. The fallback object itself is returned, so callers
     * that mutate the result must pass a mutable fallback.
     */
    static <T> T readJson(Path path, T fallback, Type type) {
        try {
            if (!Files.exists(path)) {
                writeJson(path, fallback);
                return fallback;
            }

            String json = Files.readString(path, StandardCharsets.UTF_8);
            T value = GSON.fromJson(json, type);
            return value != null ? value : fallback;
        } catch (Exception e) {
            LOGGER.warn("Failed to read config file {}", path, e);
            return fallback;
        }
    }

    /**
     * ConfigBackup.beforeWrite runs before every attempt, but afterWrite runs only when the write
     * succeeded. The file is truncated and rewritten in place. Errors are logged and never thrown,
     * so callers cannot tell that a save failed.
     */
    static void writeJson(Path path, Object value) {
        ConfigBackup.beforeWrite();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(
                    path,
                    GSON.toJson(value),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            );
            ConfigBackup.afterWrite();
        } catch (Exception e) {
            LOGGER.error("Failed to write config file {}", path, e);
        }
    }

    /**
     * Reads a group file in either the object-list format or the string-list format, using
     * oldParser for each string. A missing file gives an empty immutable list and, unlike
     * readJson, does not create the file.
     */
    private static <T> List<T> readObjectList(Path path, Type newType, Function<String, T> oldParser) {
        if (!Files.exists(path)) return List.of();

        // Peek at the file to decide between the object list format and the legacy string list format
        try {
            // The whole file is read for the peek. When it is in object format, it is parsed
            // straight from this string.
            String peek = Files.readString(path, StandardCharsets.UTF_8).strip();
            if (peek.startsWith("[")) {
                // Skip past the opening bracket, check if next non-ws char is a brace
                int i = 1;
                while (i < peek.length() && Character.isWhitespace(peek.charAt(i))) i++;
                // Example: a file starting "[ {" takes this branch. A file starting with a quoted
                // string such as ["a=..."], or "[]", falls through to the string path, where "[]"
                // simply yields no entries.
                if (i < peek.length() && peek.charAt(i) == '{') {
                    List<T> result = GSON.fromJson(peek, newType);
                    return result != null ? result : List.of();
                }
            }
        } catch (Exception e) {
            // A failure here returns an empty list without trying the string format.
            LOGGER.warn("Failed to read config file {} as object list", path, e);
            return List.of();
        }

        try {
            // readJson returns its empty fallback when the file cannot be read as strings.
            List<String> lines = readJson(path, List.of(), LIST_STRING);
            List<T> result = new ArrayList<>();
            for (String line : lines) {
                if (line != null && !line.isBlank()) {
                    // The parser returns null for a bad line; such lines are dropped and the rest
                    // are kept.
                    T parsed = oldParser.apply(line);
                    if (parsed != null) result.add(parsed);
                }
            }
            return result;
        } catch (Exception e) {
            LOGGER.warn("Failed to read config file {}", path, e);
            return List.of();
        }
    }

    /**
     * Replaces every config field with freshly read and sanitized data; each field gets a new
     * instance, so getConfiguredSpawnCap detects the new spawnCaps by identity. Biome spawns,
     * rules and structure spawns must be loaded before migrateMobScopes. Gates are sanitized
     * before their assignments, because assignments are filtered against the gate ids that
     * survive. Migration runs before GateEngine.rebuild, so the engine sees the migrated scopes.
     */
    public static void reload() {
        bannedMobs = new ArrayList<>(readJson(BANS_FILE, List.<String>of(), LIST_STRING).stream()
                .filter(s -> s != null && !s.isBlank()).toList());
        spawnRates = sanitizeDoubleMap(readJson(SPAWN_RATES_FILE, new HashMap<>(), MAP_STRING_DOUBLE));
        naturalSpawnRates = sanitizeDoubleMap(readJson(NATURAL_SPAWN_RATES_FILE, new HashMap<>(), MAP_STRING_DOUBLE));
        worldGenSpawnRates = sanitizeDoubleMap(readJson(WORLD_GEN_SPAWN_RATES_FILE, new HashMap<>(), MAP_STRING_DOUBLE));
        spawnCaps = sanitizeIntMap(readJson(SPAWN_CAPS_FILE, new HashMap<>(), MAP_STRING_INTEGER));
        dimensionSpawnCaps = sanitizeNestedIntMap(readJson(DIMENSION_SPAWN_CAPS_FILE, new HashMap<>(), MAP_STRING_MAP_STRING_INTEGER));
        dimensionBannedMobs = sanitizeSetMap(readJson(DIMENSION_BANS_FILE, new HashMap<>(), MAP_STRING_SET_STRING));
        disabledMobSpawnTypes = readDisabledSpawnTypes(DISABLED_MOB_SPAWN_TYPES_FILE);
        biomeBannedMobs = sanitizeSetMap(readJson(BIOME_BANS_FILE, new HashMap<>(), MAP_STRING_SET_STRING));
        biomeSpawnAssignments = sanitizeSetMap(readJson(BIOME_SPAWN_ASSIGNMENTS_FILE, new HashMap<>(), MAP_STRING_SET_STRING));
        spawnRuleAssignments = sanitizeSetMap(readJson(SPAWN_RULE_ASSIGNMENTS_FILE, new HashMap<>(), MAP_STRING_SET_STRING));
        structureSpawnAssignments = sanitizeSetMap(readJson(STRUCTURE_SPAWN_ASSIGNMENTS_FILE, new HashMap<>(), MAP_STRING_SET_STRING));
        discardChances = sanitizeDoubleMap(readJson(DISCARD_CHANCES_FILE, new HashMap<>(), MAP_STRING_DOUBLE));
        loadMisc();
        biomeSpawns = new HashMap<>();
        for (BiomeSpawn bs : readObjectList(BIOME_SPAWNS_FILE, LIST_BIOME_SPAWN,
                line -> {
                    var parsed = parseBiomeSpawnString(line);
                    if (parsed != null) return parsed;
                    return parseBiomeSpawnJson(line);
                })) {
            // Keyed by name, so when two groups share a name the later one is kept.
            biomeSpawns.put(bs.name, bs);
            // Clamping after insertion still affects the stored group, because the map holds this
            // same object.
            clampSpawnCounts(bs);
        }
        // Inserted after the file entries so the sentinel always exists and replaces any file
        // group with the same name.
        biomeSpawns.put(BiomeSpawn.REMOVE_DEFAULT_BIOME_SPAWNS_NAME, BiomeSpawn.REMOVE_DEFAULT_BIOME_SPAWNS);
        spawnRules = new HashMap<>();
        for (SpawnRule sr : readObjectList(SPAWN_RULES_FILE, LIST_SPAWN_RULE,
                line -> {
                    var parsed = parseSpawnRuleString(line);
                    if (parsed != null) return parsed;
                    return parseSpawnRuleJson(line);
                })) {
            // Rules get no count clamping. When names repeat, the last rule wins.
            spawnRules.put(sr.name, sr);
        }
        structureSpawns = new HashMap<>();
        for (StructureSpawn ss : readObjectList(STRUCTURE_SPAWNS_FILE, LIST_STRUCTURE_SPAWN,
                line -> {
                    var parsed = parseStructureSpawnString(line);
                    if (parsed != null) return parsed;
                    return parseStructureSpawnJson(line);
                })) {
            structureSpawns.put(ss.name, ss);
            clampSpawnCounts(ss);
        }
        // GateFile is not generic at its top level, so its Class object is enough here and no
        // TypeToken is needed.
        GateFile gateFile = readJson(SPAWN_GATES_FILE, new GateFile(), GateFile.class);
        sanitizeGates(gateFile);
        gatesEnabled = gateFile.enabled;
        gateCenters = gateFile.centers;
        spawnGates = new HashMap<>();
        for (GateDefinition gate : gateFile.gates) {
            spawnGates.put(gate.id, gate);
        }
        // Assignments are validated against the spawnGates map built just above.
        spawnGateAssignments = sanitizeGateAssignments(readJson(SPAWN_GATE_ASSIGNMENTS_FILE, new ArrayList<>(), LIST_GATE_ASSIGNMENT), spawnGates);
        // Only global rates feed the maximum. For example, {a: 0.5, b: 3.0} gives 3.0, {a: 0.5}
        // gives 0.5, and an empty map gives 1.0.
        maxSpawnRate = spawnRates.values().stream().max(Double::compareTo).orElse(1.0).floatValue();
        // Compiles the raw biome selectors into identifier and tag maps for
        // isMobBannedInBiome(Holder, String).
        BiomeBanCache.rebuild(biomeBannedMobs);

        migrateMobScopes();
        GateEngine.rebuild(gatesEnabled, spawnGates, spawnGateAssignments);
    }

    // Old configs keyed mob-specific settings by mob type in "name"; the new scope
    // field lets one rule or rule set span mobs. Convert the implicit scope once.
    private static void migrateMobScopes() {
        // Runs only while ConfigBackup reports that the migration is needed. Each kind of group is
        // rewritten only if at least one of its entries gained a scope.
        if (!ConfigBackup.needsMobScopeMigration()) return;
        boolean biomeChanged = false;
        for (BiomeSpawn spawn : biomeSpawns.values()) {
            // Only unscoped groups whose name is a registered entity id are converted. For
            // example, a group named "minecraft:zombie" becomes scoped to that type.
            if (spawn.availability == null && isEntityId(spawn.name)) {
                spawn.availability = MobSelector.ofType(spawn.name);
                biomeChanged = true;
            }
        }
        boolean ruleChanged = false;
        for (SpawnRule rule : spawnRules.values()) {
            if (rule.availability == null && isEntityId(rule.name)) {
                rule.availability = MobSelector.ofType(rule.name);
                ruleChanged = true;
            }
        }
        boolean structureChanged = false;
        for (StructureSpawn spawn : structureSpawns.values()) {
            if (spawn.availability == null && isEntityId(spawn.name)) {
                spawn.availability = MobSelector.ofType(spawn.name);
                structureChanged = true;
            }
        }
        boolean gateChanged = false;
        for (GateDefinition gate : spawnGates.values()) {
            if (gate.availability == null && isEntityId(gate.id)) {
                gate.availability = MobSelector.ofType(gate.id);
                gateChanged = true;
            }
        }
        // Besides writing, the save calls reassign the static maps, and saveGates also rebuilds
        // GateEngine; reload then rebuilds the engine once more.
        if (biomeChanged) saveBiomeSpawns(biomeSpawns);
        if (ruleChanged) saveSpawnRules(spawnRules);
        if (structureChanged) saveStructureSpawns(structureSpawns);
        if (gateChanged) saveGates(gatesEnabled, gateCenters, spawnGates, spawnGateAssignments);
        // Marked even when nothing changed, so later reloads skip the scan.
        ConfigBackup.markMobScopeMigrated();
    }

    /**
     * True only for ids found in the entity type registry. Names such as "my_group", or text that
     * fails to parse, return false.
     */
    private static boolean isEntityId(String value) {
        if (value == null || value.isBlank()) return false;
        Identifier id = Identifier.tryParse(value);
        return id != null && BuiltInRegistries.ENTITY_TYPE.getOptional(id).isPresent();
    }

    /**
     * Drops null or blank keys and null values, then clamps the rest into 0..Const.MAX_SPAWN_RATE,
     * so -2 becomes 0. It serves both the spawn rate maps and discardChances.
     */
    private static Map<String, Double> sanitizeDoubleMap(Map<String, Double> input) {
        Map<String, Double> out = new HashMap<>();
        if (input == null) return out;
        for (var e : input.entrySet()) {
            if (e.getKey() != null && !e.getKey().isBlank() && e.getValue() != null) {
                out.put(e.getKey(), Math.max(0d, Math.min(Const.MAX_SPAWN_RATE, e.getValue())));
            }
        }
        return out;
    }

    /**
     * Outer keys must be non-blank. Each inner map goes through sanitizeIntMap, which lower-cases
     * the category names.
     */
    private static Map<String, Map<String, Integer>> sanitizeNestedIntMap(Map<String, Map<String, Integer>> input) {
        Map<String, Map<String, Integer>> out = new HashMap<>();
        if (input == null) return out;
        for (var e : input.entrySet()) {
            if (e.getKey() != null && !e.getKey().isBlank() && e.getValue() != null) {
                out.put(e.getKey(), sanitizeIntMap(e.getValue()));
            }
        }
        return out;
    }

    /**
     * Unlike the double map, out-of-range caps are dropped rather than clamped. Keys are
     * lower-cased, so "MONSTER" and "monster" collapse into one entry, and whichever the HashMap
     * iteration visits last wins.
     */
    private static Map<String, Integer> sanitizeIntMap(Map<String, Integer> input) {
        Map<String, Integer> out = new HashMap<>();
        if (input == null) return out;
        for (var e : input.entrySet()) {
            if (e.getKey() != null && !e.getKey().isBlank()
                    && e.getValue() != null && e.getValue() >= 0 && e.getValue() <= Const.MAX_SPAWN_CAP) {
                out.put(e.getKey().toLowerCase(), e.getValue());
            }
        }
        return out;
    }

    /**
     * Keys are kept as written. Null or blank members are removed, and the LinkedHashSet keeps
     * their order. A key whose set ends up empty is still kept.
     */
    private static Map<String, Set<String>> sanitizeSetMap(Map<String, Set<String>> input) {
        Map<String, Set<String>> out = new HashMap<>();
        if (input == null) return out;
        for (var e : input.entrySet()) {
            if (e.getKey() != null && !e.getKey().isBlank() && e.getValue() != null) {
                Set<String> values = e.getValue().stream()
                        .filter(s -> s != null && !s.isBlank())
                        .collect(Collectors.toCollection(LinkedHashSet::new));
                out.put(e.getKey(), values);
            }
        }
        return out;
    }

    /**
     * Keys are matched case-insensitively against the enum constants, so "natural" maps to
     * NATURAL. Keys that name no EntitySpawnReason are silently dropped.
     */
    private static Map<EntitySpawnReason, Set<String>> readDisabledSpawnTypes(Path path) {
        Map<String, Set<String>> raw = readJson(path, new HashMap<>(), MAP_STRING_SET_STRING);
        Map<EntitySpawnReason, Set<String>> out = new HashMap<>();
        for (var e : raw.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            EntitySpawnReason type = null;
            for (EntitySpawnReason t : EntitySpawnReason.values()) {
                if (t.name().equalsIgnoreCase(e.getKey())) { type = t; break; }
            }
            if (type == null) continue;
            Set<String> values = e.getValue().stream()
                    .filter(s -> s != null && !s.isBlank())
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            out.put(type, values);
        }
        return out;
    }

    /**
     * Inverse of readDisabledSpawnTypes: writes the constant names and passes the sets through
     * unfiltered.
     */
    private static Map<String, Set<String>> writeDisabledSpawnTypes(Map<EntitySpawnReason, Set<String>> input) {
        Map<String, Set<String>> out = new LinkedHashMap<>();
        for (var e : input.entrySet()) {
            out.put(e.getKey().name(), e.getValue());
        }
        return out;
    }

    /**
     * Builds groups from text lines, each either a JSON object or
     * "name=biomes|category|weight|min|max". Unparseable lines vanish silently, repeated names
     * keep the last line, and the remove-default sentinel is always added. Unlike reload, this
     * does not clamp counts.
     */
    public static Map<String, BiomeSpawn> parseBiomeSpawns(List<String> entries) {
        Map<String, BiomeSpawn> result = new HashMap<>();
        for (String entry : entries) {
            // Entries must be non-null, or isBlank throws.
            if (entry.isBlank()) continue;
            if (entry.stripLeading().startsWith("{")) {
                BiomeSpawn parsed = parseBiomeSpawnJson(entry);
                if (parsed != null) result.put(parsed.name, parsed);
                continue;
            }
            BiomeSpawn parsed = parseBiomeSpawnString(entry);
            if (parsed != null) result.put(parsed.name, parsed);
        }
        result.put(BiomeSpawn.REMOVE_DEFAULT_BIOME_SPAWNS_NAME, BiomeSpawn.REMOVE_DEFAULT_BIOME_SPAWNS);

        return result;
    }

    /**
     * Requires a non-blank "name" and a category that matches a MobCategory name
     * case-insensitively. weight defaults to 10 and both counts to 1. Any JSON error logs a
     * warning and returns null.
     */
    private static BiomeSpawn parseBiomeSpawnJson(String json) {
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String spawnName = obj.has("name") ? obj.get("name").getAsString().trim() : "";
            if (spawnName.isBlank()) return null;

            Set<String> biomeIds = new LinkedHashSet<>();
            if (obj.has("biomeIds")) {
                JsonArray arr = obj.getAsJsonArray("biomeIds");
                for (JsonElement e : arr) {
                    String id = e.getAsString().trim();
                    // "all" is dropped, so a list containing only "all" becomes empty, which
                    // appliesToBiome treats as every biome.
                    if (!id.isBlank() && !id.equalsIgnoreCase("all")) biomeIds.add(id);
                }
            }
            String categoryName = obj.has("category") ? obj.get("category").getAsString().trim().toUpperCase() : "";
            int weight = obj.has("weight") ? obj.get("weight").getAsInt() : 10;
            int minCount = obj.has("minCount") ? obj.get("minCount").getAsInt() : 1;
            int maxCount = obj.has("maxCount") ? obj.get("maxCount").getAsInt() : 1;

            MobCategory category = null;
            for (MobCategory mc : MobCategory.values()) {
                if (mc.getName().toUpperCase().equals(categoryName)) {
                    category = mc;
                    break;
                }
            }
            if (category == null) return null;

            BiomeSpawn bs = new BiomeSpawn(biomeIds, category, weight, minCount, maxCount);
            bs.name = spawnName;
            // An unknown type string is ignored, and the group keeps ADD_OR_OVERRIDE.
            if (obj.has("type")) {
                try {
                    bs.type = BiomeSpawn.BiomeSpawnType.valueOf(obj.get("type").getAsString().trim().toUpperCase());
                } catch (Exception ignored) {
                }
            }
            return bs;
        } catch (Exception e) {
            LOGGER.warn("Failed to parse biome spawn JSON: {}", json, e);
            return null;
        }
    }

    /**
     * Example: "zombies=minecraft:plains,#minecraft:is_forest|monster|100|4|4" gives two biome
     * selectors, MONSTER, weight 100 and counts 4..4. Exactly five '|' fields are required, and
     * this form cannot set the type.
     */
    private static BiomeSpawn parseBiomeSpawnString(String entry) {
        String[] parts = entry.split("=", 2);
        if (parts.length != 2) return null;

        String spawnName = parts[0].trim();
        if (spawnName.isBlank()) return null;

        // The limit of 5 leaves any extra '|' inside the last field. parseInt then fails on that
        // field and the line is rejected.
        String[] spawnParts = parts[1].split("\\|", 5);
        if (spawnParts.length != 5) return null;

        Set<String> biomeIds = Arrays.stream(spawnParts[0].split(","))
                .map(String::trim)
                .filter(s -> !s.isBlank() && !s.equalsIgnoreCase("all"))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        String categoryName = spawnParts[1].trim().toUpperCase();
        int weight, minCount, maxCount;
        try {
            weight = Integer.parseInt(spawnParts[2].trim());
            minCount = Integer.parseInt(spawnParts[3].trim());
            maxCount = Integer.parseInt(spawnParts[4].trim());
        } catch (Exception e) {
            return null;
        }

        MobCategory category = null;
        for (MobCategory mc : MobCategory.values()) {
            if (mc.getName().toUpperCase().equals(categoryName)) {
                category = mc;
                break;
            }
        }
        if (category == null) return null;

        BiomeSpawn bs = new BiomeSpawn(biomeIds, category, weight, minCount, maxCount);
        bs.name = spawnName;
        return bs;
    }

    /**
     * Same line handling as parseBiomeSpawns, but for rule groups and without a sentinel.
     */
    public static Map<String, SpawnRule> parseSpawnRules(List<String> entries) {
        Map<String, SpawnRule> result = new HashMap<>();
        for (String entry : entries) {
            if (entry.isBlank()) continue;
            if (entry.stripLeading().startsWith("{")) {
                SpawnRule parsed = parseSpawnRuleJson(entry);
                if (parsed != null) result.put(parsed.name, parsed);
                continue;
            }
            SpawnRule parsed = parseSpawnRuleString(entry);
            if (parsed != null) result.put(parsed.name, parsed);
        }
        return result;
    }

    /**
     * In the JSON form the conditions sit in a nested "conditions" object; if it is missing, the
     * rule has no conditions. Any malformed condition throws, and the whole rule is dropped.
     */
    private static SpawnRule parseSpawnRuleJson(String json) {
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String groupName = obj.has("name") ? obj.get("name").getAsString().trim() : "";
            if (groupName.isBlank()) return null;
            int priority = obj.has("priority") ? obj.get("priority").getAsInt() : 0;

            Set<String> biomeIds = new LinkedHashSet<>();
            if (obj.has("biomeIds")) {
                JsonArray arr = obj.getAsJsonArray("biomeIds");
                for (JsonElement e : arr) {
                    String id = e.getAsString().trim();
                    // Unlike the biome spawn parsers, this does not filter out "all".
                    if (!id.isBlank()) biomeIds.add(id);
                }
            }

            SpawnRule rule = parseSpawnRuleFromJson(
                    obj.has("conditions") ? obj.getAsJsonObject("conditions") : new JsonObject(),
                    priority, biomeIds);
            if (rule != null) rule.name = groupName;
            return rule;
        } catch (Exception e) {
            LOGGER.warn("Failed to parse spawn rule JSON: {}", json, e);
            return null;
        }
    }

    /**
     * Light, block light, sky light and daytime accept "a-b" or a single value meaning a..a, so
     * "0-7" gives 0..7 and "7" gives 7..7. Values are read with getAsString, so plain JSON numbers
     * work too. "any" leaves the pair null.
     */
    private static SpawnRule parseSpawnRuleFromJson(JsonObject conditions, int priority, Set<String> biomeIds) {
        Integer minLight = null, maxLight = null;
        Integer minBlockLight = null, maxBlockLight = null;
        Integer minSkyLight = null, maxSkyLight = null;
        Integer dayFrom = null, dayTo = null;
        Integer heightFrom = null, heightTo = null;
        String weather = "any";
        String skyAccess = "any";
        Set<String> blockIds = null;
        boolean strict = false;

        if (conditions.has("light") && !conditions.get("light").getAsString().equalsIgnoreCase("any")) {
            String lightStr = conditions.get("light").getAsString();
            if (lightStr.contains("-")) {
                String[] lr = lightStr.split("-", 2);
                minLight = Integer.parseInt(lr[0].trim());
                maxLight = Integer.parseInt(lr[1].trim());
            } else {
                int v = Integer.parseInt(lightStr);
                minLight = v;
                maxLight = v;
            }
        }

        if (conditions.has("blockLight") && !conditions.get("blockLight").getAsString().equalsIgnoreCase("any")) {
            String lightStr = conditions.get("blockLight").getAsString();
            if (lightStr.contains("-")) {
                String[] lr = lightStr.split("-", 2);
                minBlockLight = Integer.parseInt(lr[0].trim());
                maxBlockLight = Integer.parseInt(lr[1].trim());
            } else {
                int v = Integer.parseInt(lightStr);
                minBlockLight = v;
                maxBlockLight = v;
            }
        }

        if (conditions.has("skyLight") && !conditions.get("skyLight").getAsString().equalsIgnoreCase("any")) {
            String lightStr = conditions.get("skyLight").getAsString();
            if (lightStr.contains("-")) {
                String[] lr = lightStr.split("-", 2);
                minSkyLight = Integer.parseInt(lr[0].trim());
                maxSkyLight = Integer.parseInt(lr[1].trim());
            } else {
                int v = Integer.parseInt(lightStr);
                minSkyLight = v;
                maxSkyLight = v;
            }
        }

        if (conditions.has("daytime") && !conditions.get("daytime").getAsString().equalsIgnoreCase("any")) {
            String dtStr = conditions.get("daytime").getAsString();
            if (dtStr.contains("-")) {
                String[] lr = dtStr.split("-", 2);
                dayFrom = Integer.parseInt(lr[0].trim());
                dayTo = Integer.parseInt(lr[1].trim());
            } else {
                int v = Integer.parseInt(dtStr);
                dayFrom = v;
                dayTo = v;
            }
        }

        if (conditions.has("height") && !conditions.get("height").getAsString().equalsIgnoreCase("any")) {
            String hStr = conditions.get("height").getAsString().trim();
            // Height uses "->" so negative bounds can be written. "-64->32" gives -64..32, "-20"
            // is a single value, "10-40" gives 10..40 and "12" gives 12..12. The "a-b" form only
            // fits non-negative bounds.
            if (hStr.contains("->")) {
                String[] lr = hStr.split("->");
                heightFrom = Integer.parseInt(lr[0].trim());
                heightTo = Integer.parseInt(lr[1].trim());
            } else if (hStr.startsWith("-") && hStr.substring(1).matches("\\d+")) {
                int v = Integer.parseInt(hStr);
                heightFrom = v;
                heightTo = v;
            } else if (hStr.contains("-")) {
                String[] lr = hStr.split("-");
                heightFrom = Integer.parseInt(lr[0].trim());
                heightTo = Integer.parseInt(lr[1].trim());
            } else {
                int v = Integer.parseInt(hStr);
                heightFrom = v;
                heightTo = v;
            }
        }

        if (conditions.has("weather")) {
            // Stored lower-cased; the SpawnRule constructor then turns unknown values into "any".
            weather = conditions.get("weather").getAsString().equalsIgnoreCase("any") ? "any"
                    : conditions.get("weather").getAsString().toLowerCase();
        }

        if (conditions.has("skyAccess")) {
            skyAccess = conditions.get("skyAccess").getAsString().equalsIgnoreCase("any") ? "any"
                    : conditions.get("skyAccess").getAsString().toLowerCase();
        }

        if (conditions.has("block")) {
            JsonElement blockEl = conditions.get("block");
            // Accepts a JSON array or a ';'-separated string such as
            // "minecraft:sand;minecraft:gravel". An empty array yields an empty set, which
            // checkSpawn treats as no filter.
            if (blockEl.isJsonArray()) {
                blockIds = new LinkedHashSet<>();
                for (JsonElement e : blockEl.getAsJsonArray()) {
                    String id = e.getAsString().trim();
                    if (!id.isBlank()) blockIds.add(id);
                }
            } else if (!blockEl.getAsString().equalsIgnoreCase("any")) {
                blockIds = new LinkedHashSet<>();
                for (String s : blockEl.getAsString().split(";")) {
                    String id = s.trim();
                    if (!id.isBlank()) blockIds.add(id);
                }
            }
        }

        if (conditions.has("strict")) {
            strict = conditions.get("strict").getAsBoolean();
        }

        // Block and sky light bounds are not constructor parameters, so they are set on the built
        // rule.
        SpawnRule rule = new SpawnRule(priority, minLight, maxLight, dayFrom, dayTo, heightFrom, heightTo, weather, skyAccess, blockIds, biomeIds, strict);
        rule.minBlockLight = minBlockLight;
        rule.maxBlockLight = maxBlockLight;
        rule.minSkyLight = minSkyLight;
        rule.maxSkyLight = maxSkyLight;
        return rule;
    }

    /**
     * Example: "night=5|#minecraft:is_forest|light=0-7,daytime=13000-23000". A bad priority
     * rejects the line. The biome part goes through parseBiomeList, so "all" or "any" there means
     * every biome.
     */
    private static SpawnRule parseSpawnRuleString(String entry) {
        String[] parts = entry.split("=", 2);
        if (parts.length != 2) return null;

        String groupName = parts[0].trim();
        if (groupName.isBlank()) return null;

        String[] ruleParts = parts[1].split("\\|", 3);
        if (ruleParts.length != 3) return null;

        int priority;
        try {
            priority = Integer.parseInt(ruleParts[0].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Set<String> biomeIds = parseBiomeList(ruleParts[1].trim());

        SpawnRule group = parseSpawnRule(ruleParts[2].trim(), priority, biomeIds);
        if (group != null) group.name = groupName;
        return group;
    }

    /**
     * Parses comma-separated key=value conditions. Keys are case-insensitive, and unknown keys or
     * pairs without '=' are ignored. A bad value is logged and skipped while the other pairs still
     * apply. SpawnRuleValidator is the strict counterpart that rejects such input.
     */
    public static SpawnRule parseSpawnRule(String rulesStr, int priority, Set<String> biomeIds) {
        Integer minLight = null, maxLight = null;
        Integer minBlockLight = null, maxBlockLight = null;
        Integer minSkyLight = null, maxSkyLight = null;
        Integer dayFrom = null, dayTo = null;
        Integer heightFrom = null, heightTo = null;
        String weather = "any";
        String skyAccess = "any";
        Set<String> blockIds = null;
        boolean strict = false;

        // Case-insensitive shortcut for a rule without conditions.
        if (rulesStr.equalsIgnoreCase("any")) {
            return new SpawnRule(priority, null, null, null, null, null, null, "any", "any", null, biomeIds, false);
        }

        // Pairs split on ',', so no condition value can contain a comma; block lists are separated
        // by ';' instead.
        for (String pair : rulesStr.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) continue;

            String key = kv[0].trim().toLowerCase();
            String value = kv[1].trim();

            try {
                switch (key) {
                    case "light" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            if (value.contains("-")) {
                                String[] lr = value.split("-", 2);
                                minLight = Integer.parseInt(lr[0].trim());
                                maxLight = Integer.parseInt(lr[1].trim());
                            } else {
                                int v = Integer.parseInt(value);
                                minLight = v;
                                maxLight = v;
                            }
                        }
                    }
                    case "blocklight" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            if (value.contains("-")) {
                                String[] lr = value.split("-", 2);
                                minBlockLight = Integer.parseInt(lr[0].trim());
                                maxBlockLight = Integer.parseInt(lr[1].trim());
                            } else {
                                int v = Integer.parseInt(value);
                                minBlockLight = v;
                                maxBlockLight = v;
                            }
                        }
                    }
                    case "skylight" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            if (value.contains("-")) {
                                String[] lr = value.split("-", 2);
                                minSkyLight = Integer.parseInt(lr[0].trim());
                                maxSkyLight = Integer.parseInt(lr[1].trim());
                            } else {
                                int v = Integer.parseInt(value);
                                minSkyLight = v;
                                maxSkyLight = v;
                            }
                        }
                    }
                    case "daytime" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            if (value.contains("-")) {
                                String[] lr = value.split("-", 2);
                                dayFrom = Integer.parseInt(lr[0].trim());
                                dayTo = Integer.parseInt(lr[1].trim());
                            } else {
                                int v = Integer.parseInt(value);
                                dayFrom = v;
                                dayTo = v;
                            }
                        }
                    }
                    case "height" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            String trimmed = value.trim();
                            if (trimmed.contains("->")) {
                                String[] lr = trimmed.split("->");
                                heightFrom = Integer.parseInt(lr[0].trim());
                                heightTo = Integer.parseInt(lr[1].trim());
                            } else if (trimmed.startsWith("-") && trimmed.substring(1).matches("\\d+")) {
                                int v = Integer.parseInt(trimmed);
                                heightFrom = v;
                                heightTo = v;
                            } else if (trimmed.contains("-")) {
                                String[] lr = trimmed.split("-");
                                heightFrom = Integer.parseInt(lr[0].trim());
                                heightTo = Integer.parseInt(lr[1].trim());
                            } else {
                                int v = Integer.parseInt(trimmed);
                                heightFrom = v;
                                heightTo = v;
                            }
                        }
                    }
                    case "weather" -> weather = value.equalsIgnoreCase("any") ? "any" : value.toLowerCase();
                    case "skyaccess" -> skyAccess = value.equalsIgnoreCase("any") ? "any" : value.toLowerCase();
                    case "block" -> {
                        if (!value.equalsIgnoreCase("any")) {
                            blockIds = Arrays.stream(value.split(";"))
                                    .map(String::trim)
                                    .filter(s -> !s.isBlank())
                                    .collect(Collectors.toCollection(LinkedHashSet::new));
                        }
                    }
                    // Boolean.parseBoolean makes anything other than a case-insensitive "true"
                    // false.
                    case "strict" -> strict = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
                LOGGER.warn("Invalid spawn rule value in '{}': {}", rulesStr, pair);
            }
        }

        SpawnRule rule = new SpawnRule(priority, minLight, maxLight, dayFrom, dayTo, heightFrom, heightTo, weather, skyAccess, blockIds, biomeIds, strict);
        rule.minBlockLight = minBlockLight;
        rule.maxBlockLight = maxBlockLight;
        rule.minSkyLight = minSkyLight;
        rule.maxSkyLight = maxSkyLight;
        return rule;
    }

    /**
     * Like parseBiomeSpawns, but for structure groups, with no sentinel and no count clamping.
     */
    public static Map<String, StructureSpawn> parseStructureSpawns(List<String> entries) {
        Map<String, StructureSpawn> result = new HashMap<>();
        for (String entry : entries) {
            if (entry.isBlank()) continue;
            if (entry.stripLeading().startsWith("{")) {
                StructureSpawn parsed = parseStructureSpawnJson(entry);
                if (parsed != null) result.put(parsed.name, parsed);
                continue;
            }
            StructureSpawn parsed = parseStructureSpawnString(entry);
            if (parsed != null) result.put(parsed.name, parsed);
        }
        return result;
    }

    /**
     * Uses the same defaults as the biome JSON parser. An empty "spawnRule" is stored as null,
     * while a whitespace-only one trims to an empty string.
     */
    private static StructureSpawn parseStructureSpawnJson(String json) {
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String spawnName = obj.has("name") ? obj.get("name").getAsString().trim() : "";
            if (spawnName.isBlank()) return null;

            Set<String> structureIds = new LinkedHashSet<>();
            if (obj.has("structureIds")) {
                JsonArray arr = obj.getAsJsonArray("structureIds");
                for (JsonElement e : arr) {
                    String id = e.getAsString().trim();
                    if (!id.isBlank() && !id.equalsIgnoreCase("all")) structureIds.add(id);
                }
            }
            String categoryName = obj.has("category") ? obj.get("category").getAsString().trim().toUpperCase() : "";
            int weight = obj.has("weight") ? obj.get("weight").getAsInt() : 10;
            int minCount = obj.has("minCount") ? obj.get("minCount").getAsInt() : 1;
            int maxCount = obj.has("maxCount") ? obj.get("maxCount").getAsInt() : 1;
            String ruleName = obj.has("spawnRule") && !obj.get("spawnRule").getAsString().isEmpty()
                    ? obj.get("spawnRule").getAsString().trim() : null;

            MobCategory category = null;
            for (MobCategory mc : MobCategory.values()) {
                if (mc.getName().toUpperCase().equals(categoryName)) { category = mc; break; }
            }
            if (category == null) return null;
            var ss = new StructureSpawn(structureIds, category, weight, minCount, maxCount, ruleName);
            ss.name = spawnName;
            return ss;
        } catch (Exception e) {
            LOGGER.warn("Failed to parse structure spawn JSON: {}", json, e);
            return null;
        }
    }

    /**
     * Example: "guards=minecraft:village_plains|monster|20|1|3|night" also sets rule "night". The
     * split has no limit, so at least five fields are needed and anything after the sixth is
     * ignored.
     */
    private static StructureSpawn parseStructureSpawnString(String entry) {
        String[] parts = entry.split("=", 2);
        if (parts.length != 2) return null;

        String spawnName = parts[0].trim();
        if (spawnName.isBlank()) return null;

        String[] spawnParts = parts[1].split("\\|");
        if (spawnParts.length < 5) return null;

        Set<String> structureIds = Arrays.stream(spawnParts[0].split(","))
                .map(String::trim)
                .filter(s -> !s.isBlank() && !s.equalsIgnoreCase("all"))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        String categoryName = spawnParts[1].trim().toUpperCase();
        // Java's split drops trailing empty strings, so a line ending in "|" has five fields and
        // no rule.
        String ruleName = spawnParts.length >= 6 ? spawnParts[5].trim() : null;
        int weight, minCount, maxCount;
        try {
            weight = Integer.parseInt(spawnParts[2].trim());
            minCount = Integer.parseInt(spawnParts[3].trim());
            maxCount = Integer.parseInt(spawnParts[4].trim());
        } catch (Exception e) { return null; }

        MobCategory category = null;
        for (MobCategory mc : MobCategory.values()) {
            if (mc.getName().toUpperCase().equals(categoryName)) { category = mc; break; }
        }
        if (category == null) return null;
        var ss = new StructureSpawn(structureIds, category, weight, minCount, maxCount, ruleName);
        ss.name = spawnName;
        return ss;
    }

    /**
     * Turns each group into one compact JSON object string, the form parseStructureSpawns accepts.
     * The name comes from the map key, and groups whose category resolves to null are skipped.
     * spawnRule is omitted when it is null or empty, and the mob scope is not written.
     */
    public static @NotNull List<String> unparseStructureSpawns(Map<String, StructureSpawn> groups) {
        List<String> out = new ArrayList<>();
        for (var e : groups.entrySet()) {
            var g = e.getValue();
            var cat = g.getCategory();
            if (cat == null) continue;
            JsonObject obj = new JsonObject();
            obj.addProperty("name", e.getKey());
            JsonArray structIdsArr = new JsonArray();
            if (g.structureIds != null) {
                for (String id : g.structureIds) structIdsArr.add(id);
            }
            obj.add("structureIds", structIdsArr);
            obj.addProperty("category", cat.getName().toUpperCase());
            obj.addProperty("weight", g.weight);
            obj.addProperty("minCount", g.minCount);
            obj.addProperty("maxCount", g.maxCount);
            if (g.spawnRule != null && !g.spawnRule.isEmpty()) obj.addProperty("spawnRule", g.spawnRule);
            out.add(obj.toString());
        }
        return out;
    }

    /**
     * Enforces 1 <= minCount <= maxCount. For example, min 0 and max 0 become 1..1, and min 5 and
     * max 2 become 5..5.
     */
    private static void clampSpawnCounts(BiomeSpawn spawn) {
        spawn.minCount = Math.max(1, spawn.minCount);
        spawn.maxCount = Math.max(spawn.minCount, spawn.maxCount);
    }

    private static void clampSpawnCounts(StructureSpawn spawn) {
        spawn.minCount = Math.max(1, spawn.minCount);
        spawn.maxCount = Math.max(spawn.minCount, spawn.maxCount);
    }

    /**
     * Mutates the passed groups in place, setting names to their keys and clamping counts. It then
     * stores a copy of the map and writes the values as an object list. Save the groups before
     * their assignments, because saving assignments drops names missing from structureSpawns.
     */
    public static void saveStructureSpawns(Map<String, StructureSpawn> groups) {
        for (var e : groups.entrySet()) { e.getValue().name = e.getKey(); clampSpawnCounts(e.getValue()); }
        structureSpawns = new HashMap<>(groups);
        writeJson(STRUCTURE_SPAWNS_FILE, new ArrayList<>(groups.values()));
    }

    /**
     * Only the outer map is copied; removeIf edits the caller's sets, which must be mutable.
     * Assignments to unknown groups are removed, and mobs left with none are dropped before
     * writing.
     */
    public static void saveStructureSpawnAssignments(Map<String, Set<String>> assignments) {
        structureSpawnAssignments = new HashMap<>(assignments);
        structureSpawnAssignments.values().forEach(set -> set.removeIf(v -> !structureSpawns.containsKey(v)));
        structureSpawnAssignments.entrySet().removeIf(e -> e.getValue().isEmpty());
        writeJson(STRUCTURE_SPAWN_ASSIGNMENTS_FILE, structureSpawnAssignments);
    }

    public static @Nullable Set<String> getStructureSpawnAssignments(String mobId) {
        // Returns null when the mob has no assignments.
        return structureSpawnAssignments.get(mobId);
    }

    public static @Nullable StructureSpawn getStructureSpawn(String groupName) {
        return structureSpawns.get(groupName);
    }

    /**
     * Parses "mobId=group1,group2" lines; "minecraft:zombie=night, caves" gives {night, caves}.
     * Lines without '=' or with a blank mob id are skipped, and a later line for the same mob
     * replaces the earlier one. An empty group list is kept as an empty set.
     */
    public static Map<String, Set<String>> parseAssignments(List<String> entries) {
        Map<String, Set<String>> result = new HashMap<>();
        for (String entry : entries) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) continue;

            String mobId = parts[0].trim();
            if (mobId.isBlank()) continue;

            Set<String> groups = Arrays.stream(parts[1].split(","))
                    .map(String::trim)
                    .filter(s -> !s.isBlank())
                    .collect(Collectors.toCollection(LinkedHashSet::new));

            result.put(mobId, groups);
        }

        return result;
    }

    /**
     * Blank, "all" or "any" give an immutable empty set, which the matching code reads as every
     * biome.
     */
    public static Set<String> parseBiomeList(String text) {
        if (text == null || text.isBlank() || text.equalsIgnoreCase("all") || text.equalsIgnoreCase("any")) {
            return Set.of();
        }
        return Arrays.stream(text.split(","))
                .map(String::trim)
                .filter(s -> !s.isBlank())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * An empty selector set matches everything. A '#' prefix names a biome tag, tested with
     * Holder.is. Any other selector must parse to the biome's exact identifier; "plains" parses
     * into the minecraft namespace. A holder without a registry key matches no selector.
     */
    public static boolean matchesBiomeSelectors(Holder<Biome> biome, Set<String> selectors) {
        if (selectors == null || selectors.isEmpty()) return true;
        Identifier biomeId = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
        if (biomeId == null) return false;
        for (String selector : selectors) {
            if (selector == null || selector.isBlank()) continue;
            selector = selector.trim();
            if (selector.startsWith("#")) {
                Identifier tagId = Identifier.tryParse(selector.substring(1));
                if (tagId == null) continue;
                TagKey<Biome> tag = TagKey.create(Registries.BIOME, tagId);
                if (biome.is(tag)) return true;
                continue;
            }
            var direct = Identifier.tryParse(selector);
            if (direct != null && direct.equals(biomeId)) return true;
        }
        return false;
    }

    /**
     * Among the rules assigned to the mob whose biome selectors match, picks the one with the
     * highest priority; ties keep the first in assignment order. With strict set, non-strict rules
     * are skipped. Group names without a rule are ignored, and a mob with no assignments gets
     * null.
     */
    public static @Nullable SpawnRule getMatchingSpawnRule(String mobId, Holder<Biome> biome, boolean strict) {
        Set<String> assignedGroups = spawnRuleAssignments.get(mobId);
        if (assignedGroups == null || assignedGroups.isEmpty()) return null;
        SpawnRule best = null;
        for (String groupName : assignedGroups) {
            SpawnRule rule = spawnRules.get(groupName);
            if (rule == null) continue;
            if (strict && !rule.strict) continue;
            if (rule.biomeIds == null || rule.biomeIds.isEmpty() || matchesBiomeSelectors(biome, rule.biomeIds)) {
                if (best == null || rule.priority > best.priority) {
                    best = rule;
                }
            }
        }
        return best;
    }

    public static @Nullable SpawnRule getMatchingSpawnRule(String mobId, Holder<Biome> biome) {
        return getMatchingSpawnRule(mobId, biome, false);
    }

    /**
     * Compares the biome id string against the rule's entries literally, so '#tag' selectors and
     * ids without a namespace never match here. This overload also ignores the strict flag.
     */
    public static @Nullable SpawnRule getMatchingSpawnRule(String mobId, String biomeId) {
        Set<String> assignedGroups = spawnRuleAssignments.get(mobId);
        if (assignedGroups == null || assignedGroups.isEmpty()) return null;
        SpawnRule best = null;
        for (String groupName : assignedGroups) {
            SpawnRule rule = spawnRules.get(groupName);
            if (rule == null) continue;
            if (rule.biomeIds != null && !rule.biomeIds.isEmpty() && !rule.biomeIds.contains(biomeId)) continue;
            if (best == null || rule.priority > best.priority) {
                best = rule;
            }
        }
        return best;
    }

    public static boolean isMobBannedInDimension(String dimensionId, String mobId) {
        // Dimension ids and mob ids are compared as exact strings; an unknown dimension counts as
        // no bans.
        Set<String> bannedMobs = dimensionBannedMobs.getOrDefault(dimensionId, Collections.emptySet());
        return bannedMobs.contains(mobId);
    }

    public static boolean isSpawnTypeDisabledForMob(EntitySpawnReason spawnType, String mobId) {
        Set<String> disabledMobs = disabledMobSpawnTypes.getOrDefault(spawnType, Collections.emptySet());
        return disabledMobs.contains(mobId);
    }

    /**
     * Raw string lookup with no tag expansion; the Holder overload below handles tags.
     */
    public static boolean isMobBannedInBiome(String biomeId, String mobId) {
        Set<String> bannedMobs = biomeBannedMobs.getOrDefault(biomeId, Collections.emptySet());
        return bannedMobs.contains(mobId);
    }

    /**
     * Checks the exact-biome entry first, then scans every banned tag, so the cost grows with the
     * number of tag selectors. A holder with no registry key is never banned.
     */
    public static boolean isMobBannedInBiome(Holder<Biome> biome, String mobId) {
        Identifier biomeId = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
        if (biomeId == null) return false;
        Set<String> direct = BiomeBanCache.bannedByBiome.get(biomeId);
        if (direct != null && direct.contains(mobId)) return true;
        for (var entry : BiomeBanCache.bannedByTag.entrySet()) {
            if (biome.is(entry.getKey()) && entry.getValue().contains(mobId)) return true;
        }
        return false;
    }

    public static @Nullable Set<String> getBiomeSpawnAssignments(String mobId) {
        return biomeSpawnAssignments.get(mobId);
    }

    public static @Nullable Set<String> getSpawnRuleAssignments(String mobId) {
        return spawnRuleAssignments.get(mobId);
    }

    public static @Nullable BiomeSpawn getBiomeSpawn(String groupName) {
        return biomeSpawns.get(groupName);
    }

    public static @Nullable SpawnRule getSpawnRuleGroup(String groupName) {
        return spawnRules.get(groupName);
    }

    /**
     * Stored and written as given, with no blank filtering; the caller's sets are kept by
     * reference.
     */
    public static void saveDimensionBans(Map<String, Set<String>> bans) {
        dimensionBannedMobs = new HashMap<>(bans);
        writeJson(DIMENSION_BANS_FILE, dimensionBannedMobs);
    }

    /**
     * Names and clamps the groups in place, like saveStructureSpawns. The remove-default sentinel
     * is in memory only if groups contains it; reload adds it back.
     */
    public static void saveBiomeSpawns(Map<String, BiomeSpawn> groups) {
        for (var e : groups.entrySet()) { e.getValue().name = e.getKey(); clampSpawnCounts(e.getValue()); }
        biomeSpawns = new HashMap<>(groups);
        writeJson(BIOME_SPAWNS_FILE, new ArrayList<>(groups.values()));
    }

    /**
     * The in-memory map keeps enum keys, while the file gets constant names through
     * writeDisabledSpawnTypes.
     */
    public static void saveDisabledMobSpawnTypes(Map<EntitySpawnReason, Set<String>> bans) {
        disabledMobSpawnTypes = new HashMap<>(bans);
        writeJson(DISABLED_MOB_SPAWN_TYPES_FILE, writeDisabledSpawnTypes(bans));
    }

    /**
     * Removes group names missing from biomeSpawns and drops mobs left with no groups; removeIf
     * edits the caller's inner sets, which must be mutable.
     */
    public static void saveBiomeSpawnAssignments(Map<String, Set<String>> assignments) {
        biomeSpawnAssignments = new HashMap<>(assignments);
        biomeSpawnAssignments.values().forEach(set -> set.removeIf(v -> !biomeSpawns.containsKey(v)));
        biomeSpawnAssignments.entrySet().removeIf(e -> e.getValue().isEmpty());
        writeJson(BIOME_SPAWN_ASSIGNMENTS_FILE, biomeSpawnAssignments);
    }

    /**
     * The cache rebuild must follow the assignment; otherwise the Holder-based ban checks and
     * hasAnyBiomeBans keep seeing the old bans.
     */
    public static void saveBannedMobsByBiome(Map<String, Set<String>> bans) {
        biomeBannedMobs = new HashMap<>(bans);
        writeJson(BIOME_BANS_FILE, biomeBannedMobs);
        BiomeBanCache.rebuild(biomeBannedMobs);
    }

    /**
     * Names are set to their keys; rules get no clamping or re-validation before they are written.
     */
    public static void saveSpawnRules(Map<String, SpawnRule> groups) {
        for (var e : groups.entrySet()) e.getValue().name = e.getKey();
        spawnRules = new HashMap<>(groups);
        writeJson(SPAWN_RULES_FILE, new ArrayList<>(groups.values()));
    }

    /**
     * Prunes the same way as saveBiomeSpawnAssignments but against spawnRules, so save the rules
     * first.
     */
    public static void saveSpawnRuleAssignments(Map<String, Set<String>> assignments) {
        spawnRuleAssignments = new HashMap<>(assignments);
        spawnRuleAssignments.values().forEach(set -> set.removeIf(v -> !spawnRules.containsKey(v)));
        spawnRuleAssignments.entrySet().removeIf(e -> e.getValue().isEmpty());
        writeJson(SPAWN_RULE_ASSIGNMENTS_FILE, spawnRuleAssignments);
    }

    /**
     * Applies the same sanitizing as reload, updates all four gate fields, writes both files, then
     * rebuilds GateEngine. Gates are sanitized before assignments so that assignments pointing to
     * dropped gates are removed too. Null gates, centers or assignments are accepted.
     */
    public static void saveGates(boolean enabled, Map<String, double[]> centers, Map<String, GateDefinition> gates, List<GateAssignment> assignments) {
        GateFile file = new GateFile();
        file.enabled = enabled;
        file.gates = gates == null ? new ArrayList<>() : new ArrayList<>(gates.values());
        if (centers != null) file.centers = new LinkedHashMap<>(centers);
        sanitizeGates(file);
        gatesEnabled = file.enabled;
        gateCenters = file.centers;
        spawnGates = new HashMap<>();
        for (GateDefinition gate : file.gates) {
            spawnGates.put(gate.id, gate);
        }
        spawnGateAssignments = sanitizeGateAssignments(assignments, spawnGates);
        writeJson(SPAWN_GATES_FILE, file);
        writeJson(SPAWN_GATE_ASSIGNMENTS_FILE, spawnGateAssignments);
        GateEngine.rebuild(gatesEnabled, spawnGates, spawnGateAssignments);
    }

    /**
     * Looks up by the dimension identifier string, such as "minecraft:the_end". A missing entry,
     * or one with fewer than two values, returns the shared zero array.
     */
    public static double[] gateCenter(ResourceKey<Level> dimension) {
        double[] value = gateCenters.get(dimension.identifier().toString());
        return value != null && value.length >= 2 ? value : GATE_ZERO_CENTER;
    }

    /**
     * Normalizes a GateFile in place. It drops center entries with null keys or fewer than two
     * values, fills null lists, folds top-level conditions into groups, and keeps only valid gates
     * with unique trimmed ids.
     */
    private static void sanitizeGates(GateFile file) {
        if (file.centers == null) file.centers = new LinkedHashMap<>();
        if (file.gates == null) file.gates = new ArrayList<>();

        Map<String, double[]> centers = new LinkedHashMap<>();
        for (var entry : file.centers.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().length < 2) continue;
            centers.put(entry.getKey(), entry.getValue());
        }
        // The three vanilla dimensions always get an entry, so they appear in the written file
        // with a 0,0 center when absent.
        centers.putIfAbsent("minecraft:overworld", new double[]{0, 0});
        centers.putIfAbsent("minecraft:the_nether", new double[]{0, 0});
        centers.putIfAbsent("minecraft:the_end", new double[]{0, 0});
        file.centers = centers;

        Set<String> ids = new HashSet<>();
        List<GateDefinition> valid = new ArrayList<>();
        for (GateDefinition gate : file.gates) {
            if (gate == null) continue;
            if (gate.id != null) gate.id = gate.id.trim();
            if (gate.mode == null) gate.mode = GateMode.GATE;
            if (gate.dimensions == null) gate.dimensions = new ArrayList<>();
            if (gate.groups == null) gate.groups = new ArrayList<>();
            if (!gate.groups.isEmpty()) {
                // Groups win; legacy top-level conditions are folded into a group only when no groups exist.
                gate.conditions = null;
            } else if (gate.conditions != null && !gate.conditions.isEmpty()) {
                // Top-level conditions become a single group. A gate with neither groups nor
                // conditions gets one empty group, so every gate that is kept has at least one
                // group.
                gate.groups.add(new ArrayList<>(gate.conditions));
                gate.conditions = null;
            } else {
                gate.conditions = null;
                gate.groups.add(new ArrayList<>());
            }
            // isValid runs first, so an invalid gate does not reserve its id. When ids repeat, the
            // first valid gate wins.
            if (gate.isValid() && ids.add(gate.id)) valid.add(gate);
        }
        file.gates = valid;
    }

    /**
     * Drops null or invalid assignments and those that name unknown gates. When two share the same
     * gate and mobs.describe() text, the first is kept.
     */
    private static List<GateAssignment> sanitizeGateAssignments(List<GateAssignment> input, Map<String, GateDefinition> gates) {
        List<GateAssignment> out = new ArrayList<>();
        if (input == null) return out;
        Set<String> seen = new HashSet<>();
        for (GateAssignment assignment : input) {
            if (assignment == null || !assignment.isValid()) continue;
            if (!gates.containsKey(assignment.gate)) continue;
            // Ignore duplicate assignment grants (same gate + same scope).
            if (!seen.add(assignment.gate + "|" + assignment.mobs.describe())) continue;
            out.add(assignment);
        }
        return out;
    }

    /**
     * Produces one JSON object string per group, type included, in the form parseBiomeSpawnJson
     * reads back. The name comes from the key, unknown categories are skipped, and the mob scope
     * is not written.
     */
    public static @NotNull List<String> unparseBiomeSpawns(Map<String, BiomeSpawn> groups) {
        List<String> out = new ArrayList<>();
        for (var e : groups.entrySet()) {
            BiomeSpawn g = e.getValue();
            MobCategory cat = g.getCategory();
            if (cat == null) continue;
            JsonObject obj = new JsonObject();
            obj.addProperty("name", e.getKey());
            JsonArray biomeIdsArr = new JsonArray();
            if (g.biomeIds != null) {
                for (String id : g.biomeIds) biomeIdsArr.add(id);
            }
            obj.add("biomeIds", biomeIdsArr);
            obj.addProperty("category", cat.getName().toUpperCase());
            obj.addProperty("weight", g.weight);
            obj.addProperty("minCount", g.minCount);
            obj.addProperty("maxCount", g.maxCount);

            obj.addProperty("type", g.type.name());
            out.add(obj.toString());
        }
        return out;
    }

    /**
     * Each rule becomes an object with name, priority, biomeIds and the conditions from
     * unparseSpawnRuleConditions, which is what parseSpawnRuleJson reads. The mob scope is not
     * written.
     */
    public static @NotNull List<String> unparseSpawnRules(Map<String, SpawnRule> groups) {
        List<String> out = new ArrayList<>();
        for (var e : groups.entrySet()) {
            SpawnRule rule = e.getValue();
            JsonObject obj = new JsonObject();
            obj.addProperty("name", e.getKey());
            obj.addProperty("priority", rule.priority);
            JsonArray biomeIdsArr = new JsonArray();
            if (rule.biomeIds != null) {
                for (String id : rule.biomeIds) biomeIdsArr.add(id);
            }
            obj.add("biomeIds", biomeIdsArr);
            obj.add("conditions", unparseSpawnRuleConditions(rule));
            out.add(obj.toString());
        }
        return out;
    }

    /**
     * Inverse of parseAssignments, producing lines of the form "mob=a,b".
     */
    public static @NotNull List<String> unparseAssignments(Map<String, Set<String>> assignments) {
        List<String> out = new ArrayList<>();
        for (var e : assignments.entrySet()) {
            out.add(e.getKey() + "=" + String.join(",", e.getValue()));
        }
        return out;
    }

    /**
     * Returns only the conditions object as JSON text, without name, priority or biomes.
     */
    public static String unparseSpawnRuleGroup(SpawnRule rule) {
        return unparseSpawnRuleConditions(rule).toString();
    }

    /**
     * Every key is always written, with "any" for unset bounds. Equal bounds become one number;
     * otherwise "min-max" is written with missing ends filled in, so minLight 3 alone gives
     * "3-15". Height uses "->" with Integer.MIN_VALUE and MAX_VALUE for open ends, so heightFrom
     * -64 alone gives "-64->2147483647", which parseSpawnRuleFromJson reads back unchanged.
     */
    public static JsonObject unparseSpawnRuleConditions(SpawnRule rule) {
        JsonObject conditions = new JsonObject();
        if (rule.minLight == null && rule.maxLight == null) {
            conditions.addProperty("light", "any");
        } else if (Objects.equals(rule.minLight, rule.maxLight)) {
            conditions.addProperty("light", rule.minLight);
        } else {
            conditions.addProperty("light", (rule.minLight == null ? 0 : rule.minLight) + "-" + (rule.maxLight == null ? 15 : rule.maxLight));
        }
        if (rule.minBlockLight == null && rule.maxBlockLight == null) {
            conditions.addProperty("blockLight", "any");
        } else if (Objects.equals(rule.minBlockLight, rule.maxBlockLight)) {
            conditions.addProperty("blockLight", rule.minBlockLight);
        } else {
            conditions.addProperty("blockLight", (rule.minBlockLight == null ? 0 : rule.minBlockLight) + "-" + (rule.maxBlockLight == null ? 15 : rule.maxBlockLight));
        }
        if (rule.minSkyLight == null && rule.maxSkyLight == null) {
            conditions.addProperty("skyLight", "any");
        } else if (Objects.equals(rule.minSkyLight, rule.maxSkyLight)) {
            conditions.addProperty("skyLight", rule.minSkyLight);
        } else {
            conditions.addProperty("skyLight", (rule.minSkyLight == null ? 0 : rule.minSkyLight) + "-" + (rule.maxSkyLight == null ? 15 : rule.maxSkyLight));
        }
        if (rule.dayFrom == null && rule.dayTo == null) {
            conditions.addProperty("daytime", "any");
        } else if (Objects.equals(rule.dayFrom, rule.dayTo)) {
            conditions.addProperty("daytime", rule.dayFrom);
        } else {
            conditions.addProperty("daytime", (rule.dayFrom == null ? 0 : rule.dayFrom) + "-" + (rule.dayTo == null ? 23999 : rule.dayTo));
        }
        if (rule.heightFrom == null && rule.heightTo == null) {
            conditions.addProperty("height", "any");
        } else if (Objects.equals(rule.heightFrom, rule.heightTo)) {
            conditions.addProperty("height", rule.heightFrom);
        } else {
            conditions.addProperty("height", (rule.heightFrom == null ? Integer.MIN_VALUE : rule.heightFrom) + "->" + (rule.heightTo == null ? Integer.MAX_VALUE : rule.heightTo));
        }
        conditions.addProperty("weather", rule.weather == null ? "any" : rule.weather);
        conditions.addProperty("skyAccess", rule.skyAccess == null ? "any" : rule.skyAccess);
        if (rule.blockIds != null && !rule.blockIds.isEmpty()) {
            JsonArray blockArr = new JsonArray();
            for (String id : rule.blockIds) blockArr.add(id);
            conditions.add("block", blockArr);
        } else {
            conditions.addProperty("block", "any");
        }
        conditions.addProperty("strict", rule.strict);
        return conditions;
    }

    /**
     * The cast goes through Object because the compiler rejects a direct cast from the enum to an
     * interface it does not declare. At runtime it relies on MobCategory implementing
     * IEasyMobCategory. A copy is returned, so callers can edit it freely.
     */
    public static Map<String, Integer> getDefaultCaps() {
        if (defaultSpawnCaps.isEmpty()) {
            for (MobCategory mc : MobCategory.values()) {
                defaultSpawnCaps.put(mc.getName().toLowerCase(), ((IEasyMobCategory) (Object) mc).emsc$getRawMaxInstancesPerChunk());
            }
        }
        return new LinkedHashMap<>(defaultSpawnCaps);
    }

    /**
     * Checks run in order: global ban, disabled spawn reason, global rate, then the natural or
     * world-gen map; the result is 1 when none applies. With a global 2.0 and a natural 0.5, a
     * naturally spawning mob gets 2.0 because the global map wins. A null reason skips the
     * per-reason checks.
     */
    public static double getSpawnRate(String mobId, @Nullable EntitySpawnReason spawnType) {
        if (bannedMobs.contains(mobId)) {
            return 0d;
        }

        if (spawnType != null && isSpawnTypeDisabledForMob(spawnType, mobId)) return 0d;

        Double globalRate = spawnRates.get(mobId);
        if (globalRate != null) return globalRate;

        if (spawnType == null) return 1d;

        return switch (spawnType) {
            case NATURAL -> naturalSpawnRates.getOrDefault(mobId, 1d);
            case CHUNK_GENERATION -> worldGenSpawnRates.getOrDefault(mobId, 1d);
            default -> 1d;
        };
    }

    public static int getMobCapForDimension(MobCategory category, String dimensionId) {
        // -1 means no override. The early return keeps the common unconfigured case down to one
        // isEmpty check.
        if (dimensionSpawnCaps.isEmpty()) return -1;
        String catName = CATEGORY_KEYS.computeIfAbsent(category, c -> c.getName().toLowerCase());
        Map<String, Integer> dimCaps = dimensionSpawnCaps.get(dimensionId);
        if (dimCaps != null && dimCaps.containsKey(catName)) return dimCaps.get(catName);
        return -1;
    }

    public static int getSpawnCap(MobCategory category) {
        // Falls back to the category's own getMaxInstancesPerChunk when no cap is configured;
        // getConfiguredSpawnCap returns -1 in that case instead.
        return spawnCaps.getOrDefault(category.getName().toLowerCase(), category.getMaxInstancesPerChunk());
    }

    // Per-category caps indexed by ordinal, rebuilt whenever the spawnCaps map is replaced.
    private static volatile int[] configuredSpawnCaps = new int[0];
    /**
     * Identity of the spawnCaps map the array was built from. It is compared with !=, so replacing
     * spawnCaps triggers a rebuild, while edits inside the same map do not.
     */
    private static volatile Map<String, Integer> configuredSpawnCapsSource;

    /**
     * Reads the volatile fields into locals first, so the rest of the call works on one snapshot.
     * Categories with no configured cap give -1. For example, spawnCaps {monster: 30} puts 30 at
     * MONSTER's ordinal and -1 everywhere else.
     */
    public static int getConfiguredSpawnCap(MobCategory category) {
        Map<String, Integer> current = spawnCaps;
        int[] caps = configuredSpawnCaps;
        if (configuredSpawnCapsSource != current) {
            MobCategory[] values = MobCategory.values();
            caps = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                var cap = current.get(values[i].getName().toLowerCase());
                caps[i] = cap != null ? cap : -1;
            }
            configuredSpawnCaps = caps;
            configuredSpawnCapsSource = current;
        }
        int ordinal = category.ordinal();
        // Categories beyond the built array are looked up in the map directly.
        if (ordinal < caps.length) {
            return caps[ordinal];
        }
        return current.getOrDefault(CATEGORY_KEYS.computeIfAbsent(category, c -> c.getName().toLowerCase()), -1);
    }

    /**
     * A null reason replaces the global map, and NATURAL and CHUNK_GENERATION replace their own
     * maps. Any other reason stores and writes nothing. The maximum is recomputed from the global
     * map every time.
     */
    public static void saveSpawnRates(Map<String, Double> rates, @Nullable EntitySpawnReason spawnType) {
        Map<String, Double> cleaned = sanitizeDoubleMap(rates);
        if (spawnType == null) {
            spawnRates = cleaned;
            writeJson(SPAWN_RATES_FILE, spawnRates);
        } else {
            switch (spawnType) {
                case NATURAL -> {
                    naturalSpawnRates = cleaned;
                    writeJson(NATURAL_SPAWN_RATES_FILE, naturalSpawnRates);
                }
                case CHUNK_GENERATION -> {
                    worldGenSpawnRates = cleaned;
                    writeJson(WORLD_GEN_SPAWN_RATES_FILE, worldGenSpawnRates);
                }
            }
        }
        maxSpawnRate = spawnRates.values().stream().max(Double::compareTo).orElse(1.0).floatValue();
    }

    public static double getDiscardChance(String mobId) {
        // Returns 0 when no chance is configured; stored values were clamped to
        // 0..Const.MAX_SPAWN_RATE.
        return discardChances.getOrDefault(mobId, 0.0);
    }

    public static void saveDiscardChances(Map<String, Double> chances) {
        discardChances = sanitizeDoubleMap(chances);
        writeJson(DISCARD_CHANCES_FILE, discardChances);
    }

    /**
     * On a first run readJson creates misc.json with defaults, and migrateLegacySparse then finds
     * the new keys and leaves the values alone. Migration runs before sanitizing, so migrated
     * ranges are clamped too.
     */
    private static void loadMisc() {
        MiscSettings misc = readJson(MISC_FILE, new MiscSettings(), MiscSettings.class);
        migrateLegacySparse(misc);
        creatureNaturalSpawnCheckTicks = sanitizeSpawnCheckTicks(misc.creatureNaturalSpawnCheckTicks);
        monsterSpawnInterval = sanitizeMonsterSpawnInterval(misc.monsterSpawnInterval);
        sparseMobRangeMonsters = sanitizeSparseMobRange(misc.sparseMobRangeMonsters);
        sparseMobRangeCreatures = sanitizeSparseMobRange(misc.sparseMobRangeCreatures);
    }

    // Older configs stored sparse mob mode as a single range plus per category toggles.
    private static void migrateLegacySparse(MiscSettings misc) {
        // Re-reads the raw file because Gson leaves out fields that MiscSettings does not declare.
        // Example: {"sparseMobRange": 64, "sparseMobAffectAnimals": false} gives monsters 64 and
        // creatures -1; absent toggles count as true. Any error leaves misc as it was read.
        try {
            if (!Files.exists(MISC_FILE)) return;
            JsonObject obj = JsonParser.parseString(Files.readString(MISC_FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            if (obj.has("sparseMobRangeMonsters") || obj.has("sparseMobRangeCreatures")) return;
            if (!obj.has("sparseMobRange")) return;
            int old = obj.get("sparseMobRange").getAsInt();
            boolean monsters = !obj.has("sparseMobAffectMonsters") || obj.get("sparseMobAffectMonsters").getAsBoolean();
            boolean animals = !obj.has("sparseMobAffectAnimals") || obj.get("sparseMobAffectAnimals").getAsBoolean();
            misc.sparseMobRangeMonsters = monsters ? old : -1;
            misc.sparseMobRangeCreatures = animals ? old : -1;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a new snapshot; changes to it take effect only through saveMisc.
     */
    public static MiscSettings getMiscSettings() {
        MiscSettings misc = new MiscSettings();
        misc.creatureNaturalSpawnCheckTicks = creatureNaturalSpawnCheckTicks;
        misc.monsterSpawnInterval = monsterSpawnInterval;
        misc.sparseMobRangeMonsters = sparseMobRangeMonsters;
        misc.sparseMobRangeCreatures = sparseMobRangeCreatures;
        return misc;
    }

    public static void saveMisc(MiscSettings settings) {
        creatureNaturalSpawnCheckTicks = sanitizeSpawnCheckTicks(settings.creatureNaturalSpawnCheckTicks);
        monsterSpawnInterval = sanitizeMonsterSpawnInterval(settings.monsterSpawnInterval);
        sparseMobRangeMonsters = sanitizeSparseMobRange(settings.sparseMobRangeMonsters);
        sparseMobRangeCreatures = sanitizeSparseMobRange(settings.sparseMobRangeCreatures);
        writeJson(MISC_FILE, getMiscSettings());
    }

    /**
     * -1 is kept as the vanilla marker, and everything else is clamped to 1..4000, so 0 or -5
     * become 1, not -1.
     */
    private static int sanitizeSpawnCheckTicks(int value) {
        if (value == -1) return -1;
        return Math.max(1, Math.min(4000, value));
    }

    private static double sanitizeMonsterSpawnInterval(double value) {
        // NaN, infinities, 0 and negative values reset to 1.0; other values clamp to 0.1..100, so
        // 0.05 becomes 0.1.
        if (!Double.isFinite(value) || value <= 0) return 1.0;
        return Math.max(0.1, Math.min(100.0, value));
    }

    private static int sanitizeSparseMobRange(int value) {
        // Same marker rule as the tick value, with range 1..512; 1000 becomes 512.
        if (value == -1) return -1;
        return Math.max(1, Math.min(512, value));
    }

    public static void saveBannedMobs(List<String> mobs) {
        // Null and blank ids are filtered out; duplicates are kept.
        bannedMobs = new ArrayList<>(mobs.stream().filter(s -> s != null && !s.isBlank()).toList());
        writeJson(BANS_FILE, bannedMobs);
    }

    public static void saveSpawnCaps(Map<String, Integer> caps) {
        // Invalid or out-of-range caps are dropped, so their categories fall back to vanilla in
        // getSpawnCap.
        spawnCaps = sanitizeIntMap(caps);
        writeJson(SPAWN_CAPS_FILE, spawnCaps);
    }

    public static void saveDimensionSpawnCaps(Map<String, Map<String, Integer>> caps) {
        dimensionSpawnCaps = sanitizeNestedIntMap(caps);
        writeJson(DIMENSION_SPAWN_CAPS_FILE, dimensionSpawnCaps);
    }

    /**
     * Clears memory first, then writes default files so the disk matches. The attribute,
     * equipment, drop and spawn data storages are cleared and saved as well. Global spawnCaps are
     * left alone; resetToDefaultCaps handles those.
     */
    public static void resetAll() {
        bannedMobs = new ArrayList<>();
        dimensionBannedMobs = new HashMap<>();
        dimensionSpawnCaps = new HashMap<>();
        disabledMobSpawnTypes = new HashMap<>();
        biomeBannedMobs = new HashMap<>();
        biomeSpawns = new HashMap<>();
        biomeSpawnAssignments = new HashMap<>();
        spawnRules = new HashMap<>();
        spawnRuleAssignments = new HashMap<>();
        gatesEnabled = true;
        gateCenters = new LinkedHashMap<>();
        spawnGates = new HashMap<>();
        spawnGateAssignments = new ArrayList<>();
        structureSpawns = new HashMap<>();
        structureSpawnAssignments = new HashMap<>();
        discardChances = new HashMap<>();
        creatureNaturalSpawnCheckTicks = -1;
        monsterSpawnInterval = 1.0;
        sparseMobRangeMonsters = -1;
        sparseMobRangeCreatures = -1;
        // Also writes the three rate files and resets maxSpawnRate to 1.
        resetSpawnRates();
        AttributeStorage.mobAttributes.clear();
        AttributeStorage.save();
        EquipmentStorage.mobEquipment.clear();
        EquipmentStorage.save();
        DropStorage.mobDrops.clear();
        DropStorage.disabledVanillaDrops.clear();
        DropStorage.save();
        SpawnDataStorage.overrides.clear();
        SpawnDataStorage.save();

        writeJson(DISCARD_CHANCES_FILE, discardChances);
        writeJson(MISC_FILE, getMiscSettings());
        writeJson(BANS_FILE, bannedMobs);
        writeJson(DIMENSION_BANS_FILE, dimensionBannedMobs);
        writeJson(DIMENSION_SPAWN_CAPS_FILE, dimensionSpawnCaps);
        writeJson(DISABLED_MOB_SPAWN_TYPES_FILE, writeDisabledSpawnTypes(disabledMobSpawnTypes));
        writeJson(BIOME_BANS_FILE, biomeBannedMobs);
        writeJson(BIOME_SPAWNS_FILE, List.of());
        writeJson(BIOME_SPAWN_ASSIGNMENTS_FILE, biomeSpawnAssignments);
        writeJson(SPAWN_RULES_FILE, List.of());
        writeJson(SPAWN_RULE_ASSIGNMENTS_FILE, spawnRuleAssignments);
        // The gates file gets a fresh GateFile; sanitizeGates adds the vanilla centers again on
        // the next reload.
        writeJson(SPAWN_GATES_FILE, new GateFile());
        writeJson(SPAWN_GATE_ASSIGNMENTS_FILE, spawnGateAssignments);
        GateEngine.rebuild(gatesEnabled, spawnGates, spawnGateAssignments);
        writeJson(STRUCTURE_SPAWNS_FILE, List.of());
        writeJson(STRUCTURE_SPAWN_ASSIGNMENTS_FILE, structureSpawnAssignments);
    }

    public static void resetSpawnRates() {
        spawnRates = new HashMap<>();
        naturalSpawnRates = new HashMap<>();
        worldGenSpawnRates = new HashMap<>();
        maxSpawnRate = 1f;
        writeJson(SPAWN_RATES_FILE, spawnRates);
        writeJson(NATURAL_SPAWN_RATES_FILE, naturalSpawnRates);
        writeJson(WORLD_GEN_SPAWN_RATES_FILE, worldGenSpawnRates);
    }

    public static void resetToDefaultCaps() {
        // With an empty map, getSpawnCap falls back to each category's vanilla value and
        // getConfiguredSpawnCap returns -1.
        spawnCaps = new HashMap<>();
        writeJson(SPAWN_CAPS_FILE, spawnCaps);
    }

    public static float getMaxSpawnRate() {
        return maxSpawnRate;
    }

    public static boolean hasAnyBiomeBans() {
        // Reads the compiled cache, so the result reflects the last BiomeBanCache.rebuild rather
        // than the raw map.
        return !BiomeBanCache.bannedByBiome.isEmpty() || !BiomeBanCache.bannedByTag.isEmpty();
    }

    /**
     * True if any global, biome or dimension ban exists; dimension entries with empty sets do not
     * count.
     */
    public static boolean hasAnyBans() {
        if (!Storage.bannedMobs.isEmpty()) return true;
        if (Storage.hasAnyBiomeBans()) return true;
        for (Set<String> mobs : Storage.dimensionBannedMobs.values()) {
            if (mobs != null && !mobs.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Compiled form of biomeBannedMobs, split into exact biome ids and tag keys so Holder lookups
     * need no string parsing. rebuild clears both maps and refills them in place.
     */
    public static final class BiomeBanCache {
        public static final Map<Identifier, Set<String>> bannedByBiome = new HashMap<>();
        public static final Map<TagKey<Biome>, Set<String>> bannedByTag = new HashMap<>();

        /**
         * Selectors are trimmed, and unparseable or empty entries are skipped. Keys resolving to
         * the same id or tag are merged, so "minecraft:plains" and " plains " both add to
         * minecraft:plains.
         */
        public static void rebuild(Map<String, Set<String>> raw) {
            bannedByBiome.clear();
            bannedByTag.clear();
            for (Map.Entry<String, Set<String>> entry : raw.entrySet()) {
                String selector = entry.getKey();
                Set<String> bannedMobs = entry.getValue();
                if (selector == null || bannedMobs == null || bannedMobs.isEmpty()) continue;
                selector = selector.trim();
                if (selector.isEmpty()) continue;
                if (selector.startsWith("#")) {
                    Identifier tagId = Identifier.tryParse(selector.substring(1));
                    if (tagId == null) continue;
                    TagKey<Biome> tag = TagKey.create(Registries.BIOME, tagId);
                    bannedByTag.computeIfAbsent(tag, k -> new HashSet<>()).addAll(bannedMobs);
                } else {
                    Identifier biomeId = Identifier.tryParse(selector);
                    if (biomeId == null) continue;
                    bannedByBiome.computeIfAbsent(biomeId, k -> new HashSet<>()).addAll(bannedMobs);
                }
            }
        }
    }

    /**
     * Strict checker for the comma-separated condition text that parseSpawnRule reads. An unknown
     * key, a blank value or an out-of-range value rejects the whole string, where the parser would
     * only skip that pair.
     */
    public static class SpawnRuleValidator {
        private static final int MIN_LIGHT = 0;
        private static final int MAX_LIGHT = 15;
        private static final int MIN_DAYTIME = 0;
        /**
         * Inclusive bounds used by isValidDaytime.
         */
        private static final int MAX_DAYTIME = 24000;

        public static final List<String> WEATHER_VALUES = List.of("any", "clear", "rain", "thunder");
        public static final List<String> SKY_VALUES = List.of("any", "require", "no_sky");

        public static boolean isValidSpawnRule(String rulesStr) {
            if (rulesStr == null || rulesStr.isBlank()) return false;
            // "any" on its own is accepted, matching the parser's shortcut.
            if (rulesStr.equalsIgnoreCase("any")) return true;

            String[] pairs = rulesStr.split(",");
            for (String pair : pairs) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) return false;

                String key = kv[0].trim().toLowerCase();
                String value = kv[1].trim();
                // An empty value fails here, whereas parseSpawnRule would only log and skip it.
                if (value.isBlank()) return false;

                switch (key) {
                    case "light" -> {
                        if (!isValidLight(value)) return false;
                    }
                    case "blocklight" -> {
                        if (!isValidLight(value)) return false;
                    }
                    case "skylight" -> {
                        if (!isValidLight(value)) return false;
                    }
                    case "daytime" -> {
                        if (!isValidDaytime(value)) return false;
                    }
                    case "height" -> {
                        if (!isValidHeight(value)) return false;
                    }
                    case "weather" -> {
                        if (!isValidWeather(value)) return false;
                    }
                    case "skyaccess" -> {
                        if (!isValidSkyAccess(value)) return false;
                    }
                    case "block" -> {
                        if (!isValidBlockIds(value)) return false;
                    }
                    case "strict" -> {
                        // Case-sensitive, unlike Boolean.parseBoolean in the parser, so "TRUE" is
                        // rejected here.
                        if (!value.equals("true") && !value.equals("false")) return false;
                    }
                    default -> {
                        LOGGER.warn("Spawn rule unknown key: {}", key);
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Accepts "any", one number, or "a-b" with optional spaces around the dash, all within
         * 0..15 and with a <= b. "3 - 12" passes, while "12-3" and "16" fail.
         */
        private static boolean isValidLight(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            if (value.matches("\\d+")) {
                int v = Integer.parseInt(value);
                return v >= MIN_LIGHT && v <= MAX_LIGHT;
            }
            if (value.matches("\\d+\\s*-\\s*\\d+")) {
                String[] parts = value.split("\\s*-\\s*");
                int from = Integer.parseInt(parts[0]);
                int to = Integer.parseInt(parts[1]);
                return from >= MIN_LIGHT && to >= MIN_LIGHT && from <= MAX_LIGHT && to <= MAX_LIGHT && from <= to;
            }
            return false;
        }

        /**
         * Reversed ranges such as "23000-1000" are accepted as wrapping ranges, which checkSpawn
         * matches late at night and early in the morning. Among reversed ranges, only "24000-0" is
         * rejected.
         */
        private static boolean isValidDaytime(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            if (value.matches("\\d+")) {
                int v = Integer.parseInt(value);
                return v >= MIN_DAYTIME && v <= MAX_DAYTIME;
            }
            if (value.matches("\\d+\\s*-\\s*\\d+")) {
                String[] parts = value.split("\\s*-\\s*");
                int from = Integer.parseInt(parts[0]);
                int to = Integer.parseInt(parts[1]);
                if (from < MIN_DAYTIME || from > MAX_DAYTIME || to < MIN_DAYTIME || to > MAX_DAYTIME) return false;
                if (from <= to) return true;
                // Support wrap-around like 23000-1000 (night spanning midnight)
                return from != MAX_DAYTIME || to != 0;
            }
            return false;
        }

        /**
         * Examples: "-64->32" passes through the arrow form and "32->-64" fails its order check.
         * "10-40" passes the dash form, while "-10-5" matches no pattern and fails.
         */
        private static boolean isValidHeight(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            // Single value, positive or negative
            if (value.matches("\\d+")) return true;
            if (value.matches("-\\d+")) return true;
            // Arrow range, allows negative bounds: "from->to"
            if (value.matches("-?\\d+\\s*->\\s*-?\\d+")) {
                String[] parts = value.split("\\s*->\\s*");
                int from = Integer.parseInt(parts[0]);
                int to = Integer.parseInt(parts[1]);
                return from <= to;
            }
            // Non-negative: "from-to"
            if (value.matches("\\d+\\s*-\\s*\\d+")) {
                String[] parts = value.split("\\s*-\\s*");
                int from = Integer.parseInt(parts[0]);
                int to = Integer.parseInt(parts[1]);
                return from <= to;
            }
            return false;
        }

        /**
         * Case-insensitive membership test in WEATHER_VALUES.
         */
        private static boolean isValidWeather(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            return WEATHER_VALUES.contains(value.toLowerCase());
        }

        private static boolean isValidSkyAccess(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            return SKY_VALUES.contains(value.toLowerCase());
        }

        /**
         * Rejects empty segments such as "minecraft:sand;;minecraft:gravel" or a leading ";". The
         * ids themselves are not checked against the block registry.
         */
        private static boolean isValidBlockIds(String value) {
            if (value.equalsIgnoreCase("any")) return true;
            String[] blocks = value.split(";");
            for (String block : blocks) {
                String trimmed = block.trim();
                if (trimmed.isBlank()) return false;
            }
            return true;
        }
    }
}

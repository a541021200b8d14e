/*
 * Decides whether one gate condition holds for a spawn, and checks and describes its settings. The
 * type string selects which optional parameters count. test reads the spawn through a GateContext.
 * Most kinds compare one number against optional inclusive min/max bounds. The others match id
 * against world state such as weather, biome, structure, spawn reason, scoreboard objectives or
 * GateProgress flags and kill counters. An unrecognized type is handled differently by each entry
 * point: test passes it, isValid rejects it, requiresPlayer reports false and describe names the
 * raw string. copy gives an instance whose phases list is separate from the original's.
 */
package io.github.valtetor.easymobspawncontrol.gates;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * One condition of a gate.
 *
 * <p>A condition is a typed bag of optional parameters. The {@code type} field selects which of
 * the other fields matter; this class interprets them in {@link #test(GateContext)}. Unknown
 * types are reported by {@link #isValid()}.
 */
public final class GateCondition {

    /** Condition type name. Unknown values are rejected by {@link #isValid()}. */
    public String type;

    /** Inclusive lower bound (range conditions). */
    public Double min;
    /** Inclusive upper bound (range conditions). */
    public Double max;

    /**
     * Advancement id, flag name, scoreboard objective, kills category or entity type id, weather,
     * biome, structure or spawn reason.
     */
    public String id;
    /** Kills scope: {@code total} (default), {@code category}, or {@code type}. */
    public String target;

    /** Kills source: {@code credited} (default), {@code player}, or {@code any}. */
    public String source;

    /** Player-count radius in blocks. {@code null} means server-wide. */
    public Integer radius;

    /** Moon phase indices: {@code [0]} full moon .. {@code [7]} waning crescent. */
    public List<Integer> phases;

    /** Player to evaluate a scoreboard condition against; defaults to the nearest player. */
    public String holder;

    /**
     * The type string is parsed again on each call, so editing type takes effect at once. It
     * yields null for a null or unrecognized name.
     */
    public Type kind() {
        return Type.parse(type);
    }

    /** True when this condition reads state that only exists alongside a player. */
    public boolean requiresPlayer() {
        Type kind = kind();
        if (kind == null) return false;
        return switch (kind) {
            case PLAYER_HEIGHT, XP_LEVEL -> true;
            // A player is needed only when no holder is named, because scoreboard() then falls
            // back to the nearest player's name.
            case SCOREBOARD -> holder == null || holder.isBlank();
            default -> false;
        };
    }

    public boolean test(GateContext context) {
        Type kind = kind();
        if (kind == null) return true; // unknown types never deny
        return switch (kind) {
            case DAY -> inRange(context.day());
            case WORLD_AGE -> inRange(context.level().getGameTime());
            case DISTANCE_FROM_CENTER -> {
                double[] center = context.center();
                // The distance is horizontal only, and Y is ignored; center[0] is x and center[1]
                // is z. For example, a spawn at x=30, z=40 with center (0, 0) gives hypot(30, 40)
                // = 50.
                double distance = Math.hypot(context.pos().getX() - center[0],
                        context.pos().getZ() - center[1]);
                yield inRange(distance);
            }
            case PLAYER_HEIGHT -> context.player() != null && inRange(context.player().getY());
            case MOB_HEIGHT -> inRange(context.pos().getY());
            case PLAYER_COUNT -> inRange(playerCount(context));
            case KILLS -> inRange(kills());
            case XP_LEVEL -> context.player() != null
                    && inRange(context.player().experienceLevel);
            case ADVANCEMENT -> id != null && AdvancementTracker.has(id);
            case SCOREBOARD -> scoreboard(context);
            case FLAG -> {
                GateProgress progress = GateProgress.get();
                yield progress != null && id != null && progress.isFlag(id);
            }
            // An absent or empty phase list matches every phase.
            case MOON_PHASE -> phases == null || phases.isEmpty()
                    || phases.contains(context.moonPhase());
            case LIGHT -> inRange(context.level().getMaxLocalRawBrightness(context.pos()));
            case BLOCK_LIGHT -> inRange(context.level()
                    .getBrightness(net.minecraft.world.level.LightLayer.BLOCK, context.pos()));
            case SKY_LIGHT -> inRange(context.level()
                    .getBrightness(net.minecraft.world.level.LightLayer.SKY, context.pos()));
            // The clock modulo 24000 gives the tick within the current day. For example, 30000
            // becomes 6000.
            case TIME_OF_DAY -> inRange(context.level().getOverworldClockTime() % 24000L);
            case WEATHER -> weather(context.level());
            case BIOME -> biome(context);
            case STRUCTURE -> structure(context);
            case SPAWN_REASON -> spawnReason(context);
        };
    }

    /** One-line human description of this condition. */
    public String describe(GateContext context) {
        // Each line shows the bounds from range(), and some kinds also show the live value, such
        // as the current day or kill count.
        Type kind = kind();
        if (kind == null) return "unknown condition " + type;
        return switch (kind) {
            case DAY -> "day " + range() + " (now " + context.day() + ")";
            case WORLD_AGE -> "world age " + range() + " ticks (now "
                    + context.level().getGameTime() + ")";
            case DISTANCE_FROM_CENTER -> "distance from center " + range() + " blocks";
            case PLAYER_HEIGHT -> "player Y " + range();
            case MOB_HEIGHT -> "mob Y " + range();
            case PLAYER_COUNT -> "players " + range();
            // The target shows as total when unset, and killSource() maps any unrecognized source
            // to credited, so the text matches what kills() counts.
            case KILLS -> "kills " + (target == null ? "total" : target)
                    + (id == null ? "" : " " + id) + " (" + killSource() + ") "
                    + range() + " (now " + kills() + ")";
            case XP_LEVEL -> "xp level " + range();
            case ADVANCEMENT -> "advancement " + id;
            case SCOREBOARD -> "scoreboard " + id + (holder == null ? "" : " for " + holder)
                    + " " + range();
            case FLAG -> "flag " + id;
            case MOON_PHASE -> "moon phase " + phases;
            case LIGHT -> "light " + range();
            case BLOCK_LIGHT -> "block light " + range();
            case SKY_LIGHT -> "sky light " + range();
            case TIME_OF_DAY -> "time of day " + range() + " ticks";
            case WEATHER -> "weather " + id;
            case BIOME -> "biome " + id;
            case STRUCTURE -> "structure " + id;
            case SPAWN_REASON -> "spawn reason " + id;
        };
    }

    /** Structural validity of this condition's type and parameters. */
    public boolean isValid() {
        Type kind = kind();
        if (kind == null) return false;
        // This bound-order check applies to every kind, even kinds that never read min or max. For
        // example, min 5 with max 3 is invalid.
        if (min != null && max != null && min > max) {
            return false;
        }
        return switch (kind) {
            // A radius of 0 is accepted here, but playerCount treats it like null and counts
            // players server-wide.
            case PLAYER_COUNT -> radius == null || radius >= 0;
            case KILLS -> {
                if (source != null && !source.equals("player") && !source.equals("credited")
                        && !source.equals("any")) {
                    yield false;
                }
                // A target other than total needs a non-blank id that names a mob category (for
                // category) or a registered entity type (for type). Any other target string is
                // rejected.
                if (target != null && !target.equals("total")) {
                    if (id == null || id.isBlank()) yield false;
                    if (target.equals("category")) {
                        yield knownCategory(id);
                    }
                    if (target.equals("type")) {
                        yield entityType(id) != null;
                    }
                    yield false;
                }
                yield true;
            }
            case ADVANCEMENT, FLAG -> id != null && !id.isBlank();
            case SCOREBOARD -> id != null && !id.isBlank();
            case MOON_PHASE -> phases == null || phases.stream()
                    .allMatch(phase -> phase >= 0 && phase <= 7);
            case LIGHT, BLOCK_LIGHT, SKY_LIGHT -> lightRange();
            case TIME_OF_DAY -> timeRange();
            case WEATHER -> id != null && (id.equalsIgnoreCase("clear")
                    || id.equalsIgnoreCase("rain") || id.equalsIgnoreCase("thunder"));
            case BIOME, STRUCTURE -> id != null && !id.isBlank();
            case SPAWN_REASON -> knownSpawnReason(id);
            // This default covers DAY, WORLD_AGE, DISTANCE_FROM_CENTER, PLAYER_HEIGHT, MOB_HEIGHT
            // and XP_LEVEL, which need only the shared min <= max check.
            default -> true;
        };
    }

    /** Resolves a {@code minecraft:creeper}-style id, or {@code null} when unknown/invalid. */
    public static net.minecraft.world.entity.EntityType<?> entityType(String id) {
        if (id == null) return null;
        // tryParse returns null instead of throwing on a malformed id.
        net.minecraft.resources.Identifier key =
                net.minecraft.resources.Identifier.tryParse(id);
        if (key == null) return null;
        // getOptional makes an unregistered id yield null.
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(key)
                .orElse(null);
    }

    private static boolean knownCategory(String id) {
        for (net.minecraft.world.entity.MobCategory category
                : net.minecraft.world.entity.MobCategory.values()) {
            // This compares against the category's serialized name case-sensitively, unlike spawn
            // reasons, which ignore case.
            if (category.getName().equals(id)) return true;
        }
        return false;
    }

    private boolean inRange(double value) {
        // Both bounds are inclusive and each is optional, so with neither set every value passes.
        // For example, with min 3 and max 5, the value 5 passes and 5.1 fails.
        return (min == null || value >= min) && (max == null || value <= max);
    }

    /**
     * Players considered by a player-count condition: within {@code radius} blocks of the spawn
     * point when a radius is set, otherwise all players on the server.
     */
    private int playerCount(GateContext context) {
        // A zero or negative radius falls through to the server-wide count.
        if (radius != null && radius > 0) {
            BlockPos pos = context.pos();
            // Squared distances are compared, measured from the block's center. For example,
            // radius 16 compares against 256.
            double range = (double) radius * radius;
            // Only players in this level are counted, while the fallback counts every player on
            // the server.
            return context.level().getPlayers(player ->
                    player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                            <= range).size();
        }
        net.minecraft.server.MinecraftServer server = context.level().getServer();
        // With no server, the count is zero.
        return server == null ? 0 : server.getPlayerCount();
    }

    private int kills() {
        GateProgress progress = GateProgress.get();
        // Without GateProgress the kill count reads 0, so a min bound above 0 fails and a max-only
        // bound passes.
        if (progress == null) return 0;
        String scopeName = target == null ? "total" : target;
        String sourceName = killSource();
        return switch (scopeName) {
            case "category" -> progress.killsByCategory(sourceName, id);
            case "type" -> progress.killsByType(sourceName, id);
            // Any scope other than category or type, including total, counts all kills for the
            // source.
            default -> progress.totalKills(sourceName);
        };
    }

    private String killSource() {
        // A null or unrecognized source becomes credited.
        if ("player".equals(source)) return "player";
        if ("any".equals(source)) return "any";
        return "credited";
    }

    private boolean lightRange() {
        // Light levels run from 0 to 15, and a bound outside that range makes the condition
        // invalid.
        return (min == null || (min >= 0 && min <= 15))
                && (max == null || (max >= 0 && max <= 15));
    }

    private boolean timeRange() {
        // Bounds must fit one day's ticks, 0 to 23999, to match the modulo in test. A range cannot
        // wrap past midnight: min 23000 with max 1000 fails the min > max check.
        return (min == null || (min >= 0 && min <= 23999))
                && (max == null || (max >= 0 && max <= 23999));
    }

    private static boolean knownSpawnReason(String value) {
        if (value == null || value.isBlank()) return false;
        for (net.minecraft.world.entity.EntitySpawnReason reason
                : net.minecraft.world.entity.EntitySpawnReason.values()) {
            // Enum constant names are compared ignoring case, so natural matches NATURAL.
            if (reason.name().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private boolean weather(net.minecraft.server.level.ServerLevel level) {
        if (id == null) return false;
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();
        // Locale.ROOT keeps the lowercasing the same under any default locale.
        return switch (id.toLowerCase(java.util.Locale.ROOT)) {
            case "clear" -> !raining && !thundering;
            // Rain excludes thunder, so rain and thunder never both match, and clear needs neither
            // flag set.
            case "rain" -> raining && !thundering;
            case "thunder" -> thundering;
            default -> false;
        };
    }

    /** {@code id} is a biome id, or {@code #namespace:tag} for a biome-tag test. */
    private boolean biome(GateContext context) {
        if (id == null || id.isBlank()) return false;
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome
                = context.biome();
        if (biome == null) return false;
        // A leading # selects a tag test: the rest, such as minecraft:is_ocean, is parsed as the
        // biome tag id.
        if (id.startsWith("#")) {
            net.minecraft.resources.Identifier tag = net.minecraft.resources.Identifier.tryParse(
                    id.substring(1));
            return tag != null && biome.is(net.minecraft.tags.TagKey.create(
                    net.minecraft.core.registries.Registries.BIOME, tag));
        }
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id);
        // A biome holder without a registry key never matches a plain id.
        return key != null && biome.unwrapKey()
                .map(resource -> resource.identifier().equals(key))
                .orElse(false);
    }

    /** True when a piece of structure {@code id} covers the spawn position. */
    private boolean structure(GateContext context) {
        if (id == null || id.isBlank()) return false;
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id);
        if (key == null) return false;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>
                resource = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, key);
        // An unknown structure id gives null and the condition fails.
        net.minecraft.world.level.levelgen.structure.Structure structure
                = context.level().registryAccess().lookupOrThrow(
                        net.minecraft.core.registries.Registries.STRUCTURE).getOptional(resource)
                .orElse(null);
        if (structure == null) return false;
        // The position must fall inside one of the structure's pieces. isValid() is false when no
        // such piece is found.
        return context.level().structureManager().getStructureWithPieceAt(
                context.pos().getX(), context.pos().getY(), context.pos().getZ(), structure)
                .isValid();
    }

    private boolean spawnReason(GateContext context) {
        // With no recorded spawn reason, the condition fails.
        if (id == null || id.isBlank() || context.spawnType() == null) return false;
        return context.spawnType().name().equalsIgnoreCase(id);
    }

    /** The score of {@code holder}, or of the nearest player, on objective {@code id}. */
    private boolean scoreboard(GateContext context) {
        if (id == null) return false;
        net.minecraft.server.level.ServerLevel level = context.level();
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return false;
        net.minecraft.world.scores.Scoreboard scoreboard = server.getScoreboard();
        net.minecraft.world.scores.Objective objective = scoreboard.getObjective(id);
        if (objective == null) return false;
        // A blank holder is treated like an unset one, so the nearest player found by GateContext
        // is used instead. With no player, the condition fails.
        String holderName = (holder == null || holder.isBlank())
                ? (context.player() == null ? null : context.player().getScoreboardName())
                : holder;
        if (holderName == null) return false;
        // The lambda implements ScoreHolder by supplying only the scoreboard name to look up.
        net.minecraft.world.scores.ScoreHolder scoreHolder = () -> holderName;
        // Read without adding an entry: a holder with no score is read as 0.
        net.minecraft.world.scores.ReadOnlyScoreInfo score = scoreboard.getPlayerScoreInfo(scoreHolder, objective);
        return inRange(score == null ? 0 : score.value());
    }

    private String range() {
        // Doubles print with a decimal, so min 3 with max 5 renders as 3.0..5.0.
        if (min != null && max != null) return min + ".." + max;
        if (min != null) return ">= " + min;
        if (max != null) return "<= " + max;
        return "any";
    }

    public GateCondition copy() {
        GateCondition copy = new GateCondition();
        copy.type = type;
        copy.min = min;
        copy.max = max;
        copy.id = id;
        copy.target = target;
        copy.source = source;
        copy.radius = radius;
        // The phases list is copied, so editing the copy's list leaves the original's unchanged.
        copy.phases = phases == null ? null : new java.util.ArrayList<>(phases);
        copy.holder = holder;
        return copy;
    }

    /** Condition types; parsed case-insensitively from the enum constant names. */
    public enum Type {
        DAY,
        WORLD_AGE,
        DISTANCE_FROM_CENTER,
        PLAYER_HEIGHT,
        MOB_HEIGHT,
        PLAYER_COUNT,
        KILLS,
        XP_LEVEL,
        ADVANCEMENT,
        SCOREBOARD,
        FLAG,
        MOON_PHASE,
        LIGHT,
        BLOCK_LIGHT,
        SKY_LIGHT,
        TIME_OF_DAY,
        WEATHER,
        BIOME,
        STRUCTURE,
        SPAWN_REASON;

        /**
         * Upper-casing with Locale.ROOT lets moon_phase parse to MOON_PHASE, and an unknown name
         * returns null instead of propagating the exception.
         */
        public static Type parse(String value) {
            if (value == null) return null;
            try {
                return Type.valueOf(value.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }
}

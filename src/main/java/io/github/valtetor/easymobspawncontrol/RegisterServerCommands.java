/*
 * Registers the mod's admin command trees under two root literals, easymsc and
 * easymobspawncontrol, each with the same ban, spawnrate, dimensionban, biomeban, spawntype, gates
 * and discard branches. Each executing branch reads current settings from Storage, edits a copy,
 * and writes the result back through Storage's save methods; the gate branches also go through
 * GateEngine, GateContext and GateProgress. Tab completion for mob, biome and dimension ids comes
 * from three lists of quoted ids. These lists are filled lazily, on the first suggestion request,
 * from the running server's registries. Non-player sources can always use the commands, while
 * players are checked through PermissionUtil.
 */
package io.github.valtetor.easymobspawncontrol;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.gates.CompiledGate;
import io.github.valtetor.easymobspawncontrol.gates.GateAssignment;
import io.github.valtetor.easymobspawncontrol.gates.GateCondition;
import io.github.valtetor.easymobspawncontrol.gates.GateContext;
import io.github.valtetor.easymobspawncontrol.gates.GateDefinition;
import io.github.valtetor.easymobspawncontrol.gates.GateEngine;
import io.github.valtetor.easymobspawncontrol.gates.GateProgress;
import io.github.valtetor.easymobspawncontrol.network.OpenScreenPacket;
import io.github.valtetor.easymobspawncontrol.network.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.slf4j.Logger;

public class RegisterServerCommands {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Sorted, double-quoted entity type ids offered as completions for every mobId argument. The
     * biome and dimension lists below follow the same format.
     */
    private static final List<String> MOB_IDS_CACHE = new ArrayList<>();
    private static final List<String> BIOME_IDS_CACHE = new ArrayList<>();
    private static final List<String> DIMENSION_IDS_CACHE = new ArrayList<>();

    /**
     * Becomes true only after all three lists are filled. Once true, later suggestion calls skip
     * initCaches, so the lists keep showing the registries as they stood at the first suggestion
     * request.
     */
    private static boolean cachesInitialized = false;

    /**
     * Fills the three completion lists in one pass: entity types from the built-in registry,
     * biomes from the server's dynamic registry access, and dimensions from the server's loaded
     * level keys. It returns at once if the lists are already filled.
     */
    private static void initCaches(final MinecraftServer server) {
        if (cachesInitialized) return;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = EntityType.getKey(type);
            // Each id is wrapped in quotes because the mobId, biomeId and dimensionId arguments
            // use Brigadier's quotable string type. An unquoted string there cannot hold the colon
            // in a namespaced id, so a completion such as minecraft:zombie would not parse without
            // the quotes.
            if (id != null) MOB_IDS_CACHE.add("\"" + id.toString() +"\"");
        }
        // A null comparator sorts by natural String order. Every entry starts with the same quote
        // character, so the order matches the bare ids, for example "minecraft:creeper" before
        // "minecraft:zombie".
        MOB_IDS_CACHE.sort(null);

        // Biomes live in the server's registry access and not in BuiltInRegistries, which is why
        // this step needs the server passed in. lookupOrThrow throws if the biome registry is
        // absent.
        Registry<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);
        for (ResourceKey<Biome> key : biomeRegistry.registryKeySet())
            BIOME_IDS_CACHE.add("\"" + key.identifier().toString() +"\"");
        BIOME_IDS_CACHE.sort(null);

        // Only dimensions the server has loaded as levels are listed, so ids typed by hand for
        // other dimensions still parse but are never suggested.
        for (ResourceKey<Level> dimKey : server.levelKeys())
            DIMENSION_IDS_CACHE.add("\"" + dimKey.identifier().toString() +"\"");
        DIMENSION_IDS_CACHE.sort(null);

        cachesInitialized = true;
    }

    /**
     * Fills the caches on first use from the command source's server.
     * SharedSuggestionProvider.suggest then narrows the cached list to the entries that match what
     * the user has typed so far in this argument.
     */
    private static CompletableFuture<Suggestions> suggestMobIds(CommandContext<CommandSourceStack> ctx,
                                                                SuggestionsBuilder builder) {
        if (!cachesInitialized) initCaches(ctx.getSource().getServer());
        return SharedSuggestionProvider.suggest(MOB_IDS_CACHE, builder);
    }

    private static CompletableFuture<Suggestions> suggestBiomeIds(CommandContext<CommandSourceStack> ctx,
                                                                  SuggestionsBuilder builder) {
        if (!cachesInitialized) initCaches(ctx.getSource().getServer());
        return SharedSuggestionProvider.suggest(BIOME_IDS_CACHE, builder);
    }

    private static CompletableFuture<Suggestions> suggestDimensionIds(CommandContext<CommandSourceStack> ctx,
                                                                      SuggestionsBuilder builder) {
        if (!cachesInitialized) initCaches(ctx.getSource().getServer());
        return SharedSuggestionProvider.suggest(DIMENSION_IDS_CACHE, builder);
    }

    /**
     * Used as the requires predicate on both roots, so a failing check hides the whole tree from
     * that source. Console and command-block sources are not players and always pass; player
     * sources are decided by PermissionUtil.
     */
    static boolean canUseCommands(CommandSourceStack source) {
        if (!source.isPlayer()) return true;
        ServerPlayer player = source.getPlayer();
        MinecraftServer server = source.getServer();
        return PermissionUtil.hasPermissions(player, server);
    }

    /**
     * Builds two identical trees and registers one under each root name. Each build call creates a
     * fresh builder, so the two roots do not share node objects. Discard commands are attached
     * both under each root and, through registerRoot, at the top level.
     */
    public static void registerServerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> easymsc = Commands.literal("easymsc")
                .requires(RegisterServerCommands::canUseCommands)
                .executes(ctx -> {
                    // Running the bare root opens the client settings screen by sending an
                    // OpenScreenPacket. For a non-player source getPlayer returns null, so nothing
                    // is sent, but the command still reports success with 1.
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player != null) ServerPlayNetworking.send(player, new OpenScreenPacket());
                    return 1;
                })
                .then(buildBanSubcommand())
                .then(buildSpawnRateSubcommand())
                .then(buildDimensionBanSubcommand())
                .then(buildBiomeBanSubcommand())
                .then(buildSpawnTypeSubcommand())
                .then(buildGatesSubcommand())
                .then(DiscardCommand.build());
        dispatcher.register(easymsc);

        // Long-form alias; its subtree and permission check match the short root above.
        LiteralArgumentBuilder<CommandSourceStack> easymobspawncontrol = Commands.literal("easymobspawncontrol")
                .requires(RegisterServerCommands::canUseCommands)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player != null) ServerPlayNetworking.send(player, new OpenScreenPacket());
                    return 1;
                })
                .then(buildBanSubcommand())
                .then(buildSpawnRateSubcommand())
                .then(buildDimensionBanSubcommand())
                .then(buildBiomeBanSubcommand())
                .then(buildSpawnTypeSubcommand())
                .then(buildGatesSubcommand())
                .then(DiscardCommand.build());
        dispatcher.register(easymobspawncontrol);

        // Root-level discard commands
        DiscardCommand.registerRoot(dispatcher);
    }

    /**
     * Global ban list editor with add, remove, clear and show. mobId is taken as typed and is not
     * checked against the entity registry, so any quoted string can be stored.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBanSubcommand() {
        return Commands.literal("ban")
                .then(Commands.literal("add")
                        .then(Commands.argument("mobId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestMobIds)
                                .executes(ctx -> {
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    // Edits a copy, so Storage.bannedMobs itself is not changed
                                    // here; the new list reaches storage only through
                                    // saveBannedMobs.
                                    List<String> bans = new ArrayList<>(Storage.bannedMobs);
                                    // Duplicates are refused: a mob already listed gives the
                                    // already_banned message and nothing is saved.
                                    if (!bans.contains(mobId)) {
                                        bans.add(mobId);
                                        Storage.saveBannedMobs(bans);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.added", mobId), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.already_banned", mobId), true);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("remove")
                        .then(Commands.argument("mobId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestMobIds)
                                .executes(ctx -> {
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    // List.remove(Object) drops the first match and returns
                                    // whether one existed, so saving happens only when the list
                                    // actually changed.
                                    List<String> bans = new ArrayList<>(Storage.bannedMobs);
                                    if (bans.remove(mobId)) {
                                        Storage.saveBannedMobs(bans);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.removed", mobId), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.not_in_list", mobId), true);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            // Writes an empty list unconditionally, even when no bans exist, and
                            // always reports cleared.
                            Storage.saveBannedMobs(new ArrayList<>());
                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.cleared"), true);
                            return 1;
                        }))
                .then(Commands.literal("show")
                        .executes(ctx -> {
                            // Reads the stored list directly without copying because it is only
                            // joined for display, for example "minecraft:zombie,
                            // minecraft:creeper".
                            List<String> bans = Storage.bannedMobs;
                            if (bans.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.show.none"), true);
                            } else {
                                String list = String.join(", ", bans);
                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.ban.show.list", list), true);
                            }
                            return 1;
                        }));
    }

    /**
     * Sets a per-mob spawn rate. The percent argument is limited to 0 through 100 by Brigadier, so
     * values outside that range are rejected before this code runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpawnRateSubcommand() {
        return Commands.literal("spawnrate")
                .then(Commands.argument("mobId", StringArgumentType.string())
                        .suggests(RegisterServerCommands::suggestMobIds)
                        .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    int percent = IntegerArgumentType.getInteger(ctx, "percent");
                                    // put replaces any earlier rate for the same mob, so repeated
                                    // calls keep only the last value.
                                    Map<String, Double> rates = new HashMap<>(Storage.spawnRates);
                                    // Stored as a fraction: 25 becomes 0.25, 100 becomes 1.0 and 0
                                    // becomes 0.0. Dividing by 100.0 rather than 100 keeps integer
                                    // division from turning 25 into 0.
                                    rates.put(mobId, percent / 100.0);
                                    Storage.saveSpawnRates(rates, null);
                                    ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.spawnrate.set", mobId, percent), true);
                                    return 1;
                                })));
    }


    /**
     * Per-dimension ban lists keyed by the dimension id string as typed, each holding an
     * insertion-ordered set of mob ids.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDimensionBanSubcommand() {
        return Commands.literal("dimensionban")
                .then(Commands.literal("add")
                        .then(Commands.argument("dimensionId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestDimensionIds)
                                .then(Commands.argument("mobId", StringArgumentType.string())
                                        .suggests(RegisterServerCommands::suggestMobIds)
                                        .executes(ctx -> {
                                            String dimId = StringArgumentType.getString(ctx, "dimensionId");
                                            String mobId = StringArgumentType.getString(ctx, "mobId");
                                            Map<String, Set<String>> bans = new HashMap<>(Storage.dimensionBannedMobs);
                                            // computeIfAbsent creates the dimension's set on first
                                            // use. The result of add is not checked, so the map is
                                            // saved and the added message is sent even when the
                                            // mob was already listed for that dimension.
                                            bans.computeIfAbsent(dimId, k -> new LinkedHashSet<>()).add(mobId);
                                            Storage.saveDimensionBans(bans);
                                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.added", mobId, dimId), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("dimensionId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestDimensionIds)
                                .then(Commands.argument("mobId", StringArgumentType.string())
                                        .suggests(RegisterServerCommands::suggestMobIds)
                                        .executes(ctx -> {
                                            String dimId = StringArgumentType.getString(ctx, "dimensionId");
                                            String mobId = StringArgumentType.getString(ctx, "mobId");
                                            Map<String, Set<String>> bans = new HashMap<>(Storage.dimensionBannedMobs);
                                            // A missing dimension leaves removed false, which
                                            // selects the not_found message and skips saving.
                                            Set<String> set = bans.get(dimId);
                                            boolean removed = false;
                                            if (set != null) {
                                                removed = set.remove(mobId);
                                                // A dimension whose set becomes empty is dropped
                                                // from the map, so no empty entries are saved. show
                                                // and clear then treat it as having no bans.
                                                if (set.isEmpty()) bans.remove(dimId);
                                            }
                                            if (removed) {
                                                Storage.saveDimensionBans(bans);
                                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.removed", mobId, dimId), true);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.not_found", mobId, dimId), true);
                                            }
                                            return 1;
                                        }))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("dimensionId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestDimensionIds)
                                .executes(ctx -> {
                                    String dimId = StringArgumentType.getString(ctx, "dimensionId");
                                    Map<String, Set<String>> bans = new HashMap<>(Storage.dimensionBannedMobs);
                                    // Map.remove returns the old set or null, which tells whether
                                    // the dimension had an entry; saving happens only in that
                                    // case.
                                    if (bans.remove(dimId) != null) {
                                        Storage.saveDimensionBans(bans);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.cleared", dimId), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.none_for_dimension", dimId), true);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("show")
                        .then(Commands.argument("dimensionId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestDimensionIds)
                                .executes(ctx -> {
                                    String dimId = StringArgumentType.getString(ctx, "dimensionId");
                                    // A null set (dimension never listed) and an empty set both
                                    // give the none message.
                                    Set<String> set = Storage.dimensionBannedMobs.get(dimId);
                                    if (set == null || set.isEmpty()) {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.show.none", dimId), true);
                                    } else {
                                        String list = String.join(", ", set);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.dimensionban.show.list", dimId, list), true);
                                    }
                                    return 1;
                                })));
    }

    /**
     * Same structure and rules as dimensionban, but keyed by biome id and saved through
     * saveBannedMobsByBiome.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBiomeBanSubcommand() {
        return Commands.literal("biomeban")
                .then(Commands.literal("add")
                        .then(Commands.argument("biomeId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestBiomeIds)
                                .then(Commands.argument("mobId", StringArgumentType.string())
                                        .suggests(RegisterServerCommands::suggestMobIds)
                                        .executes(ctx -> {
                                            String biomeId = StringArgumentType.getString(ctx, "biomeId");
                                            String mobId = StringArgumentType.getString(ctx, "mobId");
                                            Map<String, Set<String>> bans = new HashMap<>(Storage.biomeBannedMobs);
                                            // As with dimension bans, the add result is ignored,
                                            // so a repeated add still saves and reports added.
                                            bans.computeIfAbsent(biomeId, k -> new LinkedHashSet<>()).add(mobId);
                                            Storage.saveBannedMobsByBiome(bans);
                                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.added", mobId, biomeId), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("biomeId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestBiomeIds)
                                .then(Commands.argument("mobId", StringArgumentType.string())
                                        .suggests(RegisterServerCommands::suggestMobIds)
                                        .executes(ctx -> {
                                            String biomeId = StringArgumentType.getString(ctx, "biomeId");
                                            String mobId = StringArgumentType.getString(ctx, "mobId");
                                            Map<String, Set<String>> bans = new HashMap<>(Storage.biomeBannedMobs);
                                            Set<String> set = bans.get(biomeId);
                                            boolean removed = false;
                                            if (set != null) {
                                                removed = set.remove(mobId);
                                                // Emptied biome sets are removed so no biome keeps
                                                // an empty entry.
                                                if (set.isEmpty()) bans.remove(biomeId);
                                            }
                                            if (removed) {
                                                Storage.saveBannedMobsByBiome(bans);
                                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.removed", mobId, biomeId), true);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.not_found", mobId, biomeId), true);
                                            }
                                            return 1;
                                        }))))
                .then(Commands.literal("clear")
                        .then(Commands.argument("biomeId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestBiomeIds)
                                .executes(ctx -> {
                                    String biomeId = StringArgumentType.getString(ctx, "biomeId");
                                    Map<String, Set<String>> bans = new HashMap<>(Storage.biomeBannedMobs);
                                    // Saves and reports cleared only when the biome had an entry.
                                    if (bans.remove(biomeId) != null) {
                                        Storage.saveBannedMobsByBiome(bans);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.cleared", biomeId), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.none_for_biome", biomeId), true);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("show")
                        .then(Commands.argument("biomeId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestBiomeIds)
                                .executes(ctx -> {
                                    String biomeId = StringArgumentType.getString(ctx, "biomeId");
                                    // A biome with no entry and a biome with an empty set both
                                    // report none.
                                    Set<String> set = Storage.biomeBannedMobs.get(biomeId);
                                    if (set == null || set.isEmpty()) {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.show.none", biomeId), true);
                                    } else {
                                        String list = String.join(", ", set);
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.biomeban.show.list", biomeId, list), true);
                                    }
                                    return 1;
                                })));
    }

    /**
     * {@code gates ...} — spawn gate administration: reload, list, why,
     * reset, flag set/unset, enable and disable.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildGatesSubcommand() {
        return Commands.literal("gates")
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Reloads stored settings first, so the gate and assignment counts in
                            // the message reflect the freshly loaded data.
                            Storage.reload();
                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.reloaded",
                                    Storage.spawnGates.size(), Storage.spawnGateAssignments.size()), true);
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            // Messages from list, why and the reset and flag failures pass false,
                            // so they go only to the caller and are not broadcast to other
                            // operators.
                            if (Storage.spawnGates.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.list.none"), false);
                                return 1;
                            }
                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.list.header"), false);
                            // Gate ids are copied from the key set and sorted case-insensitively,
                            // so "Alpha" and "alpha_2" list next to each other no matter how the
                            // map orders them.
                            List<String> ids = new ArrayList<>(Storage.spawnGates.keySet());
                            ids.sort(String.CASE_INSENSITIVE_ORDER);
                            for (String id : ids) {
                                GateDefinition gate = Storage.spawnGates.get(id);
                                int assignments = 0;
                                // Counts assignments that point at this gate by scanning every
                                // assignment for each gate. For example, two assignments naming
                                // "nether" and one naming "end" give counts of 2 and 1.
                                for (GateAssignment assignment : Storage.spawnGateAssignments)
                                    if (id.equals(assignment.gate)) assignments++;
                                // The loop variable assignments changes while counting, so it is
                                // copied into an effectively final local before the lambda can
                                // capture it.
                                int count = assignments;
                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.list.entry",
                                        id, gate.mode.name().toLowerCase(Locale.ROOT), count), false);
                            }
                            return 1;
                        }))
                .then(Commands.literal("why")
                        .then(Commands.argument("mobId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestMobIds)
                                .executes(ctx -> {
                                    // Needs a player because the evaluation uses that player's
                                    // level and block position as the spawn location.
                                    ServerPlayer player = ctx.getSource().getPlayer();
                                    if (player == null) {
                                        ctx.getSource().sendFailure(Component.translatable("easymobspawncontrol.command.gates.why.player_only"));
                                        return 0;
                                    }
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    // Resolves the typed id to an entity type; a null result stops
                                    // with unknown_mob and returns 0 so the command counts as
                                    // failed.
                                    EntityType<?> entityType = GateCondition.entityType(mobId);
                                    if (entityType == null) {
                                        ctx.getSource().sendFailure(Component.translatable("easymobspawncontrol.command.gates.why.unknown_mob", mobId));
                                        return 0;
                                    }
                                    // Gets the compiled gates that apply to this entity type. Both
                                    // null and an empty array mean no gates apply, which is
                                    // reported as none.
                                    CompiledGate[] gates = GateEngine.table().forType(entityType);
                                    if (gates == null || gates.length == 0) {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.why.none", mobId), false);
                                        return 1;
                                    }
                                    // Gets a GateContext and points it at the player's level, the
                                    // entity type and the player's block position, so every test
                                    // below is judged as if that mob were spawning where the
                                    // player stands.
                                    GateContext context = GateContext.get();
                                    context.setCommand(player.level(), entityType, player.blockPosition());
                                    for (CompiledGate gate : gates) {
                                        // The gate's overall result comes from its own test. The
                                        // group breakdown below is printed separately so the
                                        // caller can see which conditions caused a failure.
                                        boolean pass = gate.test(context);
                                        Component gateLine = Component.translatable(pass
                                                ? "easymobspawncontrol.command.gates.why.pass"
                                                : "easymobspawncontrol.command.gates.why.fail",
                                                gate.definition.id, gate.definition.mode.name().toLowerCase(Locale.ROOT));
                                        ctx.getSource().sendSuccess(() -> gateLine, false);
                                        // Groups are printed one per line, numbered from 1. A
                                        // group passes when every non-null condition in it passes,
                                        // and its check stops at the first failing condition.
                                        for (int groupIndex = 0; groupIndex < gate.groups.length; groupIndex++) {
                                            GateCondition[] group = gate.groups[groupIndex];
                                            boolean groupPass = true;
                                            for (GateCondition condition : group)
                                                if (condition != null && !condition.test(context)) { groupPass = false; break; }
                                            int number = groupIndex + 1; // lambda capture
                                            boolean passed = groupPass;
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "  Group " + number + ": " + (passed ? "pass" : "FAIL")), false);
                                            // Lists every condition in the group with ok or NO and
                                            // its describe text. Each condition's test is run
                                            // again here, so conditions after a group's first
                                            // failure are still shown.
                                            for (GateCondition condition : group) {
                                                boolean ok = condition.test(context);
                                                Component line = Component.literal((ok ? "    ok  " : "    NO  ")
                                                        + condition.describe(context));
                                                ctx.getSource().sendSuccess(() -> line, false);
                                            }
                                        }
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("reset")
                        .then(Commands.literal("kills")
                                .executes(ctx -> resetGates(ctx.getSource(), "kills")))
                        .then(Commands.literal("unlocks")
                                .executes(ctx -> resetGates(ctx.getSource(), "unlocks")))
                        .then(Commands.literal("flags")
                                .executes(ctx -> resetGates(ctx.getSource(), "flags")))
                        .then(Commands.literal("all")
                                .executes(ctx -> resetGates(ctx.getSource(), "all"))))
                .then(Commands.literal("flag")
                        .then(Commands.literal("set")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> setGateFlag(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true))))
                        .then(Commands.literal("unset")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> setGateFlag(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false)))))
                .then(Commands.literal("enable")
                        .executes(ctx -> setGatesEnabled(ctx.getSource(), true)))
                .then(Commands.literal("disable")
                        .executes(ctx -> setGatesEnabled(ctx.getSource(), false)));
    }

    /**
     * Clears the chosen part of gate progress. GateProgress.get() returns null when no world
     * progress is available, and the command then fails with no_world. The what value is echoed
     * back in the done message.
     */
    private static int resetGates(CommandSourceStack source, String what) {
        GateProgress progress = GateProgress.get();
        if (progress == null) {
            source.sendFailure(Component.translatable("easymobspawncontrol.command.gates.no_world"));
            return 0;
        }
        // The subcommand literals only ever pass kills, unlocks, flags or all. "all" reaches the
        // default branch, which calls resetAll.
        switch (what) {
            case "kills" -> progress.resetKills();
            case "unlocks" -> progress.resetUnlocks();
            case "flags" -> progress.resetFlags();
            default -> progress.resetAll();
        }
        source.sendSuccess(() -> Component.translatable("easymobspawncontrol.command.gates.reset.done", what), true);
        return 1;
    }

    /**
     * Sets or clears one named progress flag. The id argument is a Brigadier word, so it must be a
     * single unquoted token without spaces or colons.
     */
    private static int setGateFlag(CommandSourceStack source, String id, boolean value) {
        GateProgress progress = GateProgress.get();
        if (progress == null) {
            source.sendFailure(Component.translatable("easymobspawncontrol.command.gates.no_world"));
            return 0;
        }
        progress.setFlag(id, value);
        source.sendSuccess(() -> Component.translatable(value
                ? "easymobspawncontrol.command.gates.flag.set"
                : "easymobspawncontrol.command.gates.flag.unset", id), true);
        return 1;
    }

    /**
     * Rewrites the gate settings with only the enabled switch changed, passing the current
     * centers, gate definitions and assignments back unchanged.
     */
    private static int setGatesEnabled(CommandSourceStack source, boolean enabled) {
        Storage.saveGates(enabled, Storage.gateCenters, Storage.spawnGates, Storage.spawnGateAssignments);
        source.sendSuccess(() -> Component.translatable(enabled
                ? "easymobspawncontrol.command.gates.enabled"
                : "easymobspawncontrol.command.gates.disabled"), true);
        return 1;
    }

    /**
     * Enables or disables a mob for one spawn reason, or for all reasons when the reason is
     * omitted. action is free text without suggestions and is checked at run time.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSpawnTypeSubcommand() {
        return Commands.literal("spawntype")
                .then(Commands.argument("action", StringArgumentType.word())
                        .then(Commands.argument("mobId", StringArgumentType.string())
                                .suggests(RegisterServerCommands::suggestMobIds)
                                .then(Commands.argument("spawnType", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Offers every EntitySpawnReason constant by its exact
                                            // enum name; these suggestions are not filtered by
                                            // what has been typed.
                                            for (EntitySpawnReason type : EntitySpawnReason.values()) {
                                                builder.suggest(type.name());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String action = StringArgumentType.getString(ctx, "action");
                                            String mobId = StringArgumentType.getString(ctx, "mobId");
                                            String spawnTypeStr = StringArgumentType.getString(ctx, "spawnType");
                                            EntitySpawnReason spawnType;
                                            try {
                                                // Upper-casing lets lower-case input such as
                                                // "spawner" match SPAWNER. The spawn type is checked
                                                // before the action, so if both are wrong only
                                                // invalid_type is reported.
                                                spawnType = EntitySpawnReason.valueOf(spawnTypeStr.toUpperCase(Locale.ROOT));
                                            } catch (IllegalArgumentException e) {
                                                ctx.getSource().sendFailure(Component.translatable("easymobspawncontrol.command.spawntype.invalid_type", spawnTypeStr));
                                                return 0;
                                            }
                                            // Any case of "disable" or "enable" is accepted;
                                            // everything else fails with invalid_action and
                                            // returns 0.
                                            boolean disable = action.equalsIgnoreCase("disable");
                                            if (!disable && !action.equalsIgnoreCase("enable")) {
                                                ctx.getSource().sendFailure(Component.translatable("easymobspawncontrol.command.spawntype.invalid_action"));
                                                return 0;
                                            }
                                            // Disabled mobs are stored per spawn reason. The
                                            // result is saved only when something changed, so a
                                            // set created here by computeIfAbsent and left empty
                                            // does not cause a save by itself.
                                            Map<EntitySpawnReason, Set<String>> map = new HashMap<>(Storage.disabledMobSpawnTypes);
                                            Set<String> set = map.computeIfAbsent(spawnType, k -> new LinkedHashSet<>());
                                            // Set.add and Set.remove return whether the set
                                            // changed. Disabling a mob that is already disabled,
                                            // or enabling one that is not disabled, gives the
                                            // no_change message.
                                            boolean changed = disable ? set.add(mobId) : set.remove(mobId);
                                            if (changed) {
                                                Storage.saveDisabledMobSpawnTypes(map);
                                                ctx.getSource().sendSuccess(() -> Component.translatable(disable ? "easymobspawncontrol.command.spawntype.disabled" : "easymobspawncontrol.command.spawntype.enabled", spawnType.name(), mobId), true);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.spawntype.no_change", spawnType.name(), mobId), true);
                                            }
                                            return 1;
                                        }))
                                // run for all types
                                .executes(ctx -> {
                                    // Applies the same action to every spawn reason in turn.
                                    String action = StringArgumentType.getString(ctx, "action");
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    boolean disable = action.equalsIgnoreCase("disable");
                                    if (!disable && !action.equalsIgnoreCase("enable")) {
                                        ctx.getSource().sendFailure(Component.translatable("easymobspawncontrol.command.spawntype.invalid_action"));
                                        return 0;
                                    }
                                    Map<EntitySpawnReason, Set<String>> map = new HashMap<>(Storage.disabledMobSpawnTypes);
                                    boolean changed = false;
                                    // changed is true if at least one reason's set changed. For
                                    // example, a mob disabled only for SPAWNER and then enabled
                                    // here is removed from that one set, which is enough to save
                                    // and report enabled_all.
                                    for (EntitySpawnReason t : EntitySpawnReason.values()) {
                                        Set<String> set = map.computeIfAbsent(t, k -> new LinkedHashSet<>());
                                        boolean c = disable ? set.add(mobId) : set.remove(mobId);
                                        if (c) changed = true;
                                    }
                                    if (changed) {
                                        Storage.saveDisabledMobSpawnTypes(map);
                                        ctx.getSource().sendSuccess(() -> Component.translatable(disable ? "easymobspawncontrol.command.spawntype.disabled_all" : "easymobspawncontrol.command.spawntype.enabled_all", mobId), true);
                                    } else {
                                        ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.spawntype.no_change_all", mobId), true);
                                    }
                                    return 1;
                                })));
    }
}

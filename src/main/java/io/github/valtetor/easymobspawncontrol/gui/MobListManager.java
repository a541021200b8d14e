/*
 * Tracks which list view and which sort order the mob list screen is showing, and builds the
 * filtered, sorted entries for it. Views and sortings live in fixed lists: six built-in views and
 * three built-in sortings, followed by any from EasyMscApi. Each is selected by an index, and
 * every view change re-picks a fitting sorting. Each view turns a lower-cased search text into
 * entries drawn from the entity registry, the preview data's bans and edits, the recent mobs, or
 * the mob counts. Count views ignore the chosen sorting and order by count, using maps filled
 * after requestMobCounts gathers counts locally or asks the server.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.ClientEventHandler;
import io.github.valtetor.easymobspawncontrol.EntityUtil;
import io.github.valtetor.easymobspawncontrol.api.EasyMscApi;
import io.github.valtetor.easymobspawncontrol.api.MobListEntry;
import io.github.valtetor.easymobspawncontrol.api.MobListView;
import io.github.valtetor.easymobspawncontrol.api.MobSorting;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.MobCountListRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class MobListManager {
    /**
     * View ids are compared by equals against the current view's id; the in-world and around-me
     * ids alone make isCountView true.
     */
    public static final String VIEW_ALL_MOBS = "all_mobs";
    public static final String VIEW_BANNED = "banned";
    public static final String VIEW_EDITED = "edited";
    public static final String VIEW_RECENT = "recent";
    public static final String VIEW_IN_WORLD = "in_world";
    public static final String VIEW_AROUND_ME = "around_me";

    /**
     * The two spawn-rate ids alone make showsSpawnRate true, which tells the list rows to append a
     * percentage.
     */
    public static final String SORT_ALPHABETIC = "alphabetic";
    public static final String SORT_SPAWN_RATE_UP = "spawn_rate_up";
    public static final String SORT_SPAWN_RATE_DOWN = "spawn_rate_down";

    private final SpawnControlScreen screen;
    private final PreviewDataManager previewData;

    private final List<MobListView> views = new ArrayList<>();
    private final List<MobSorting> sortings = new ArrayList<>();

    /**
     * Both indexes point into the full views and sortings lists, not the filtered available list,
     * so index 0 starts on the all-mobs view with alphabetic sorting.
     */
    private int viewIndex = 0;
    private int sortingIndex = 0;

    /**
     * Both count maps start empty, so a count view lists nothing until counts arrive.
     */
    private Map<String, Integer> inWorldEntries = Collections.emptyMap();
    private Map<String, Integer> aroundMeEntries = Collections.emptyMap();

    /**
     * Used with AABB.inflate, which grows each side of the player's box by this many blocks, so
     * the area is a cube, not a sphere.
     */
    public static final int AROUND_ME_RADIUS = 128;

    public MobListManager(SpawnControlScreen screen, PreviewDataManager previewData) {
        this.screen = screen;
        this.previewData = previewData;

        // Arguments are the view id, its translation key, a count flag and the function that
        // builds entries from the search text.
        views.add(new BuiltinView(VIEW_ALL_MOBS, "gui.easy_mob_spawn_control.view_all", false, this::allMobsEntries));
        views.add(new BuiltinView(VIEW_BANNED, "gui.easy_mob_spawn_control.view_banned", false, this::bannedEntries));
        views.add(new BuiltinView(VIEW_EDITED, "gui.easy_mob_spawn_control.view_edited", false, this::editedEntries));
        views.add(new BuiltinView(VIEW_RECENT, "gui.easy_mob_spawn_control.view_recent", false, this::recentEntries));
        // Both count views share countEntries, which picks its map from the view that is current
        // when it runs.
        views.add(new BuiltinView(VIEW_IN_WORLD, "gui.easy_mob_spawn_control.view_in_world", true, this::countEntries));
        views.add(new BuiltinView(VIEW_AROUND_ME, "gui.easy_mob_spawn_control.view_around_me", true, this::countEntries));
        // API views come after the built-in ones, so they are reached last when cycling.
        views.addAll(EasyMscApi.views());

        // Names are compared ignoring case, so "zombie" and "Zombie" sort together.
        sortings.add(new BuiltinSorting(SORT_ALPHABETIC, "gui.easy_mob_spawn_control.sort_alphabetic",
                Comparator.comparing(MobListEntry::displayName, String.CASE_INSENSITIVE_ORDER)));
        sortings.add(new BuiltinSorting(SORT_SPAWN_RATE_UP, "gui.easy_mob_spawn_control.sort_spawn_rate_up",
                Comparator.comparingDouble(this::spawnRate)));
        // Reversing the ascending comparator puts the highest spawn rate first.
        sortings.add(new BuiltinSorting(SORT_SPAWN_RATE_DOWN, "gui.easy_mob_spawn_control.sort_spawn_rate_down",
                Comparator.comparingDouble(this::spawnRate).reversed()));
        sortings.addAll(EasyMscApi.sortings());
    }

    /**
     * A mob with no stored rate counts as 1.0, the same default the list rows show as 100%.
     */
    private double spawnRate(MobListEntry entry) {
        return previewData.spawnRates.getOrDefault(entry.id(), 1.0);
    }

    public MobListView getViewMode() {
        return views.get(viewIndex);
    }

    public MobSorting getSorting() {
        return sortings.get(sortingIndex);
    }

    public List<MobListView> getViews() {
        return Collections.unmodifiableList(views);
    }

    public List<MobSorting> getSortings() {
        return Collections.unmodifiableList(sortings);
    }

    /**
     * Builds a new list on each call, keeping the order of the full sortings list and only those
     * the current view accepts.
     */
    public List<MobSorting> getAvailableSortings() {
        String viewId = getViewMode().id();
        List<MobSorting> available = new ArrayList<>();
        for (MobSorting sorting : sortings) {
            if (sorting.isAvailableFor(viewId)) {
                available.add(sorting);
            }
        }
        return available;
    }

    public boolean isCountView() {
        String id = getViewMode().id();
        return VIEW_IN_WORLD.equals(id) || VIEW_AROUND_ME.equals(id);
    }

    public boolean isAroundMeView() {
        return VIEW_AROUND_ME.equals(getViewMode().id());
    }

    public boolean showsSpawnRate() {
        String id = getSorting().id();
        return SORT_SPAWN_RATE_UP.equals(id) || SORT_SPAWN_RATE_DOWN.equals(id);
    }

    public Map<String, Integer> getInWorldEntries() {
        return inWorldEntries;
    }

    public void setInWorldEntries(Map<String, Integer> entries) {
        this.inWorldEntries = entries;
    }

    public Map<String, Integer> getAroundMeEntries() {
        return aroundMeEntries;
    }

    /**
     * A positive radius means the around-me count and zero means the whole world, matching the
     * radii requestMobCounts sends.
     */
    public void setMobCounts(int radius, Map<String, Integer> entries) {
        if (radius > 0) {
            this.aroundMeEntries = entries;
        } else {
            this.inWorldEntries = entries;
        }
    }

    /**
     * Outside the count views this still returns the in-world map.
     */
    public Map<String, Integer> getCountsForView() {
        return isAroundMeView() ? aroundMeEntries : inWorldEntries;
    }

    /**
     * The id is removed from both maps, so it drops out of either count view; the map in place
     * must support removal.
     */
    public void removeInWorldEntry(String mobId) {
        if (inWorldEntries != null) inWorldEntries.remove(mobId);
        if (aroundMeEntries != null) aroundMeEntries.remove(mobId);
    }

    public void cycleViewMode() {
        // Wraps from the last view back to index 0.
        viewIndex = (viewIndex + 1) % views.size();
        applyDefaultSorting();
    }

    public void previousViewMode() {
        // Adding the size before the modulo keeps the index from going negative; with eight views,
        // stepping back from 0 gives (0 - 1 + 8) % 8 = 7.
        viewIndex = (viewIndex - 1 + views.size()) % views.size();
        applyDefaultSorting();
    }

    /**
     * If the current sorting suits the new view, it is only replaced by the view's default when
     * that default is set, differs and is available. Otherwise the view's default is tried first,
     * then the first available sorting in list order. If none is available, sortingIndex is left
     * as it was.
     */
    private void applyDefaultSorting() {
        String viewId = getViewMode().id();
        MobSorting current = getSorting();
        if (current.isAvailableFor(viewId)) {
            String defaultId = getViewMode().defaultSortingId();
            if (defaultId == null || defaultId.equals(current.id())) return;
            for (MobSorting sorting : sortings) {
                if (sorting.id().equals(defaultId) && sorting.isAvailableFor(viewId)) {
                    setSorting(sorting);
                    return;
                }
            }
            return;
        }
        String defaultId = getViewMode().defaultSortingId();
        if (defaultId != null) {
            for (MobSorting sorting : sortings) {
                if (sorting.id().equals(defaultId) && sorting.isAvailableFor(viewId)) {
                    setSorting(sorting);
                    return;
                }
            }
        }
        for (MobSorting sorting : sortings) {
            if (sorting.isAvailableFor(viewId)) {
                setSorting(sorting);
                return;
            }
        }
    }

    /**
     * An unknown sorting leaves the index unchanged.
     */
    private void setSorting(MobSorting sorting) {
        int index = sortings.indexOf(sorting);
        if (index >= 0) sortingIndex = index;
    }

    /**
     * Steps through the available sortings only. If the current one is not among them, indexOf
     * gives -1, so (-1 + 1) % n picks the first available sorting.
     */
    public void cycleSorting() {
        List<MobSorting> available = getAvailableSortings();
        if (available.isEmpty()) return;
        int current = available.indexOf(getSorting());
        sortingIndex = sortings.indexOf(available.get((current + 1) % available.size()));
    }

    /**
     * The search text is lower-cased here once, so every view and matches receive it already
     * lowered.
     */
    public List<MobListEntry> getMobEntries(String searchText) {
        return getViewMode().entries(searchText.toLowerCase(Locale.ROOT));
    }

    /**
     * The view's list is copied before sorting so the source list is never reordered. Count views
     * sort by count, highest first, with missing ids counted as 0. List.sort is stable, so equal
     * counts keep the view's order.
     */
    public List<MobListEntry> getSortedEntries(String searchText) {
        List<MobListEntry> mobs = new ArrayList<>(getMobEntries(searchText));
        if (isCountView()) {
            Map<String, Integer> counts = getCountsForView();
            mobs.sort(Comparator.<MobListEntry>comparingInt(entry -> counts.getOrDefault(entry.id(), 0)).reversed());
        } else {
            mobs.sort(getSorting().comparator());
        }
        return mobs;
    }

    /**
     * Only living entity types from the registry are listed; a type with no registry key gets the
     * id "unknown".
     */
    private List<MobListEntry> allMobsEntries(String query) {
        List<MobListEntry> entries = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!EntityUtil.isLivingEntity(type)) continue;
            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            String id = key != null ? key.toString() : "unknown";
            String name = type.getDescription().getString();
            if (matches(query, id, name, EntityUtil.categoryNameById(id))) {
                entries.add(new MobListEntry(name, id));
            }
        }
        return entries;
    }

    private List<MobListEntry> recentEntries(String query) {
        List<MobListEntry> entries = new ArrayList<>();
        for (MobListEntry entry : ClientEventHandler.getRecentMobs()) {
            if (matches(query, entry.id(), entry.displayName(), EntityUtil.categoryNameById(entry.id()))) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Joins global, per-dimension and per-biome bans into one set, so a mob banned in several
     * places appears once; the set's order is arbitrary until getSortedEntries sorts it.
     */
    private List<MobListEntry> bannedEntries(String query) {
        Set<String> ids = new HashSet<>(previewData.bans);
        previewData.dimBans.forEach((key, value) -> ids.addAll(value));
        previewData.biomeBans.forEach((key, value) -> ids.addAll(value));
        return entriesForIds(ids, query);
    }

    /**
     * A mob counts as edited if its id appears in any ban, rate, assignment, attribute, equipment,
     * drop, spawn, despawn, cap, discard or spawn-type setting of the preview data.
     */
    private List<MobListEntry> editedEntries(String query) {
        Set<String> banned = new HashSet<>(previewData.bans);
        previewData.dimBans.forEach((key, value) -> banned.addAll(value));
        previewData.biomeBans.forEach((key, value) -> banned.addAll(value));
        Set<String> ids = new HashSet<>(previewData.spawnRates.keySet());
        ids.addAll(banned);
        ids.addAll(previewData.biomeSpawnAssignments.keySet());
        ids.addAll(previewData.spawnRuleAssignments.keySet());
        ids.addAll(previewData.structureSpawnAssignments.keySet());
        ids.addAll(previewData.attributes.keySet());
        ids.addAll(previewData.equipment.keySet());
        ids.addAll(previewData.drops.keySet());
        ids.addAll(previewData.disabledVanillaDrops);
        ids.addAll(previewData.spawnData.keySet());
        ids.addAll(previewData.despawn.keySet());
        ids.addAll(previewData.customMobCaps.keySet());
        ids.addAll(previewData.discardChances.keySet());
        previewData.dimCustomMobCaps.values().forEach(map -> ids.addAll(map.keySet()));
        previewData.disabledSpawnTypes.values().forEach(ids::addAll);
        return entriesForIds(ids, query);
    }

    private List<MobListEntry> entriesForIds(Set<String> ids, String query) {
        List<MobListEntry> entries = new ArrayList<>();
        for (String id : ids) {
            // Ids with no registered type are still listed, with the raw id as their name, so
            // settings for such ids stay visible. Registered types that are not living are
            // skipped.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(id)).orElse(null);
            if (type == null) {
                if (matches(query, id, id, EntityUtil.categoryNameById(id))) {
                    entries.add(new MobListEntry(id, id));
                }
                continue;
            }
            if (!EntityUtil.isLivingEntity(type)) continue;
            String name = type.getDescription().getString();
            if (matches(query, id, name, EntityUtil.categoryNameById(id))) {
                entries.add(new MobListEntry(name, id));
            }
        }
        return entries;
    }

    /**
     * Only living types that have a key in the current count map are listed, so entity types
     * absent from the count never appear.
     */
    private List<MobListEntry> countEntries(String query) {
        List<MobListEntry> entries = new ArrayList<>();
        Map<String, Integer> counts = getCountsForView();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!EntityUtil.isLivingEntity(type)) continue;
            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            String id = key != null ? key.toString() : "unknown";
            if (!counts.containsKey(id)) continue;
            String name = type.getDescription().getString();
            // Unlike the other views, the category comes from the type itself rather than from
            // EntityUtil.categoryNameById.
            String category = type.getCategory().getName();
            if (matches(query, id, name, category)) {
                entries.add(new MobListEntry(name, id));
            }
        }
        return entries;
    }

    /**
     * An empty query matches everything. Id and name match on any substring, lower-cased, while
     * the category must start with the query and is not lower-cased here.
     */
    private static boolean matches(String query, String id, String name, String category) {
        if (query.isEmpty()) return true;
        return id.toLowerCase(Locale.ROOT).contains(query)
                || name.toLowerCase(Locale.ROOT).contains(query)
                || category.startsWith(query);
    }

    /**
     * Wraps a built-in view as a MobListView, so built-in and API views are handled the same way;
     * the label is built from the translation key.
     */
    private record BuiltinView(String id, String labelKey, boolean countBased,
                              Function<String, List<MobListEntry>> entriesBySearch) implements MobListView {
        @Override
        public Component label() {
            return Component.translatable(labelKey);
        }

        @Override
        public List<MobListEntry> entries(String searchText) {
            return entriesBySearch.apply(searchText);
        }
    }

    /**
     * The comparator record component serves directly as the MobSorting comparator.
     */
    private record BuiltinSorting(String id, String labelKey,
                                 Comparator<MobListEntry> comparator) implements MobSorting {
        @Override
        public Component shortLabel() {
            return Component.translatable(labelKey);
        }
    }

    public void updateInWorldEntries() {
        // A radius of 0 asks for counts across the whole level the player is in.
        requestMobCounts(0);
    }

    public void updateAroundMeEntries() {
        requestMobCounts(AROUND_ME_RADIUS);
    }

    /**
     * In singleplayer, counts are taken from the integrated server on its own thread and handed
     * back to the client thread, as a remote reply is; otherwise a request carrying the radius
     * goes to the server. Failures are only logged, so the previous counts stay in place.
     */
    private void requestMobCounts(int radius) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            // Without a client world or player there is nothing to count, so the request is
            // skipped silently.
            if (minecraft == null) return;
            Level level = minecraft.level;
            if (level == null) return;
            if (minecraft.player == null) return;

            if (minecraft.hasSingleplayerServer()) {
                MinecraftServer server = minecraft.getSingleplayerServer();
                UUID playerId = minecraft.player.getUUID();
                // The level's entities belong to the server thread, so they are counted there.
                server.execute(() -> {
                    // The player is looked up by UUID, because the client's player object is not
                    // the server's entity.
                    ServerPlayer serverPlayer = server.getPlayerList().getPlayers().stream()
                            .filter(p -> p.getUUID().equals(playerId))
                            .findFirst().orElse(null);
                    if (serverPlayer == null) return;
                    ServerLevel serverLevel = serverPlayer.level();
                    Iterable<Entity> entities;
                    // Level.getEntities leaves out the entity passed as the first argument, so the
                    // around-me count never includes the player, while the whole-level count does.
                    if (radius > 0) {
                        AABB box = serverPlayer.getBoundingBox().inflate(radius);
                        entities = serverLevel.getEntities(serverPlayer, box, entity -> true);
                    } else {
                        entities = serverLevel.getAllEntities();
                    }
                    HashMap<String, Integer> mobs = new HashMap<>();
                    // Every entity type is counted, not only living ones; the views filter to
                    // living types later.
                    for (Entity entity : entities) {
                        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                        if (id == null) continue;
                        String key = id.toString();
                        // Each entity adds one to its type's id, so three entities of one type
                        // give that id a count of 3.
                        mobs.merge(key, 1, Integer::sum);
                    }
                    // The result is sent back to the client thread before any screen state is
                    // touched.
                    minecraft.execute(() -> SpawnControlScreen.setMobCounts(radius, mobs));
                });
            } else {
                FabricNetworkHandler.sendToServer(new MobCountListRequest(radius));
            }
        } catch (Exception e) {
            System.err.println("easy_mob_spawn_control: failed to update mob count list.");
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }
}

package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.ClientEventHandler;
import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.UpdateChecker;
import io.github.valtetor.easymobspawncontrol.api.BottomButtonFactory;
import io.github.valtetor.easymobspawncontrol.api.EasyMscApi;
import io.github.valtetor.easymobspawncontrol.api.MobListEntry;
import io.github.valtetor.easymobspawncontrol.gui.MobListManager;
import io.github.valtetor.easymobspawncontrol.gui.MobListWidget;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;
import io.github.valtetor.easymobspawncontrol.gui.PreviewRenderer;
import io.github.valtetor.easymobspawncontrol.gui.ScreensUtil;
import io.github.valtetor.easymobspawncontrol.gui.mobpanel.DefaultMobPanelContent;
import io.github.valtetor.easymobspawncontrol.gui.mobpanel.MobPanel;
import io.github.valtetor.easymobspawncontrol.gui.mobpanel.MobPanelHost;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.RemoveEntitiesPacket;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;

/**
 * The main screen: the mob list on the left, the selected mob's panel on the right, its preview in
 * the middle and the screens for shared entries in the bottom row. Every edit goes into the
 * preview, which Apply saves and Cancel or Escape drops. The preview is made in the constructor
 * because sub-screens return with setScreenAndShow(this), which runs init() again.
 */
public class SpawnControlScreen extends Screen implements MobPanelHost {
    /**
     * The last counts of each kind, kept whether or not a screen is open; a new screen starts from
     * them.
     */
    private static Map<String, Integer> inWorldCounts = Collections.emptyMap();
    private static Map<String, Integer> aroundMeCounts = Collections.emptyMap();
    /** The screen from opening until it closes, also while one of its sub-screens is shown. */
    private static SpawnControlScreen openScreen;

    private final PreviewDataManager previewData;
    private final boolean fromPacket;
    private final MobListManager mobListManager;
    private final MobPanel mobPanel;
    private final PreviewRenderer previewRenderer = new PreviewRenderer();

    private MobListWidget mobList;
    private Button viewButton;
    private Button sortButton;
    /** Kept here rather than read from the search box, which init() builds anew. */
    private String searchText = "";
    private String selectedMob;

    /** Edits the local storage of the integrated server. */
    public SpawnControlScreen() {
        this(new PreviewDataManager(), false);
    }

    /** Edits a snapshot fetched from a server; Apply sends it back when fromPacket is true. */
    public SpawnControlScreen(ConfigSnapshot s, boolean fromPacket) {
        this(new PreviewDataManager(s.spawnRates, s.bannedMobs, s.spawnCaps, s.dimensionSpawnCaps,
                s.dimensionBannedMobs, s.disabledMobSpawnTypes, s.biomeSpawns, s.biomeBannedMobs, s.spawnRules,
                s.biomeSpawnAssignments, s.spawnRuleAssignments, s.structureSpawns, s.structureSpawnAssignments,
                s.discardChances, s.attributes, s.equipment, s.drops, s.disabledVanillaDrops, s.spawnData,
                s.despawn, s.customMobCaps, s.dimensionCustomMobCaps, s.gatesEnabled, s.gateCenters,
                s.spawnGates, s.spawnGateAssignments, s.spawnVariants, s.variantEquipment, s.variantAttributes,
                s.variantDrops, s.misc), fromPacket);
    }

    private SpawnControlScreen(PreviewDataManager previewData, boolean fromPacket) {
        super(Component.translatable("screen.easy_mob_spawn_control.spawn_control"));
        this.previewData = previewData;
        this.fromPacket = fromPacket;
        this.mobListManager = new MobListManager(this, previewData);
        mobListManager.setMobCounts(0, inWorldCounts);
        mobListManager.setMobCounts(MobListManager.AROUND_ME_RADIUS, aroundMeCounts);
        this.mobPanel = new MobPanel(this, DefaultMobPanelContent::build);
        openScreen = this;
    }

    /**
     * Stores the counts and hands them to the open screen's list. A positive radius marks
     * around-me counts and 0 whole-world counts, as in MobListManager.setMobCounts.
     */
    public static void setMobCounts(int radius, Map<String, Integer> counts) {
        if (radius > 0) aroundMeCounts = counts;
        else inWorldCounts = counts;
        if (openScreen != null) {
            openScreen.mobListManager.setMobCounts(radius, counts);
            openScreen.refreshMobList();
        }
    }

    @Override
    protected void init() {
        super.init();
        previewRenderer.initScaling();

        EditBox searchBox = new EditBox(this.font, 16, 30, 160, 20, Component.translatable("gui.easy_mob_spawn_control.search_placeholder"));
        searchBox.setValue(searchText);
        searchBox.setResponder(text -> {
            searchText = text;
            refreshMobList();
        });
        addRenderableWidget(searchBox);

        viewButton = Button.builder(mobListManager.getViewMode().label(), b -> {
            mobListManager.cycleViewMode();
            // A count view asks for fresh counts each time it is chosen. Remote counts arrive
            // later through setMobCounts.
            if (mobListManager.isAroundMeView()) mobListManager.updateAroundMeEntries();
            else if (mobListManager.isCountView()) mobListManager.updateInWorldEntries();
            refreshMobList();
        }).bounds(16, 55, 100, 20).build();
        addRenderableWidget(viewButton);
        sortButton = Button.builder(mobListManager.getSorting().shortLabel(), b -> {
            mobListManager.cycleSorting();
            refreshMobList();
        }).bounds(118, 55, 58, 20).build();
        addRenderableWidget(sortButton);

        mobList = new MobListWidget(this);
        addRenderableWidget(mobList);

        // Refreshed before the bounds are set, so groups whose visibility changed in a sub-screen
        // reflow in the layout that updateBounds runs.
        mobPanel.refresh();
        mobPanel.updateBounds(this.width - 165, 35, 160, this.height - 75);
        addRenderableWidget(mobPanel);

        addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.toggle_preview"),
                b -> previewRenderer.togglePreviewVisible()).bounds(this.width / 2 - 40, 20, 80, 20).build());

        // Null when no newer version is known or it was skipped.
        Button updateButton = UpdateChecker.createUpdateButton();
        if (updateButton != null) addRenderableWidget(updateButton);

        int y = this.height - NavButton.Y_OFFSET;
        addRenderableWidget(NavButton.checkmark(NavButton.PRIMARY_X, y, "gui.easy_mob_spawn_control.save", b -> {
            previewData.applyChanges(fromPacket);
            onClose();
        }));
        addRenderableWidget(NavButton.cancel(NavButton.CANCEL_X, y, b -> onClose()));

        // Each button is labelled with the title of the screen it opens.
        List<Button> bottomButtons = new ArrayList<>(List.of(
                bottomButton(Component.translatable("screen.easy_mob_spawn_control.biome_spawns"), () -> new BiomeSpawnsScreen(this)),
                bottomButton(Component.translatable("screen.easy_mob_spawn_control.spawn_rules"), () -> new SpawnRulesScreen(this)),
                bottomButton(Component.translatable("screen.easy_mob_spawn_control.structure_spawns"), () -> new StructureSpawnsScreen(this)),
                bottomButton(Component.translatable("screen.easy_mob_spawn_control.gates.title"), () -> new SpawnGatesScreen(this, null)),
                bottomButton(Component.translatable("screen.easy_mob_spawn_control.variants.title"), () -> new SpawnVariantsScreen(this)),
                bottomButton(Component.translatable("gui.easy_mob_spawn_control.creature_spawn_check_ticks.title"), () -> new MiscScreen(this, previewData)),
                Button.builder(Component.literal("Cleanup"), b -> ScreensUtil.openCleanupScreen(this)).build()));
        for (BottomButtonFactory factory : EasyMscApi.bottomButtons()) {
            bottomButtons.add(factory.create(this));
        }
        // The row right of Cancel is shared evenly, each button at most 90 wide.
        int x = NavButton.CANCEL_X + 35;
        int buttonWidth = Math.min(90, (this.width - x) / bottomButtons.size() - 4);
        for (Button button : bottomButtons) {
            button.setX(x);
            button.setY(y);
            button.setWidth(buttonWidth);
            addRenderableWidget(button);
            x += buttonWidth + 4;
        }

        refreshMobList();
    }

    private Button bottomButton(Component label, Supplier<Screen> screen) {
        return Button.builder(label, b -> open(screen.get())).build();
    }

    private void open(Screen screen) {
        Minecraft.getInstance().setScreenAndShow(screen);
    }

    private void refreshMobList() {
        if (mobList == null) return;
        mobList.refresh(mobListManager.getSortedEntries(searchText));
        viewButton.setMessage(mobListManager.getViewMode().label());
        sortButton.setMessage(mobListManager.getSorting().shortLabel());
        // Count views always sort by count.
        sortButton.active = !mobListManager.isCountView();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1);
        previewRenderer.render(graphics, mouseX, mouseY, this.width, this.height, selectedMob, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The list and the panel take the wheel first; elsewhere in the middle it zooms the
        // preview, and the zoom is saved at once.
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        if (selectedMob == null || !previewRenderer.handleMouseScroll(mouseX, mouseY, scrollY, this.width, this.height)) return false;
        previewRenderer.savePreviewScale();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // A drag that no widget takes turns the preview.
        if (super.mouseDragged(event, dragX, dragY)) return true;
        previewRenderer.dragPreview(dragX, dragY);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        mobPanel.tick();
    }

    /** Cancel, Escape and the end of Apply: closes the screen, dropping edits not applied. */
    @Override
    public void onClose() {
        openScreen = null;
        super.onClose();
    }

    // ==========================================
    // Used by the list and the sub-screens
    // ==========================================

    public PreviewDataManager getPreviewData() {
        return previewData;
    }

    public MobListManager getMobListManager() {
        return mobListManager;
    }

    public boolean isMobEdited(String mobId) {
        return previewData.isMobEdited(mobId);
    }

    public void selectMob(String mobId) {
        selectedMob = mobId;
        ClientEventHandler.addRecentMob(new MobListEntry(mobName(mobId), mobId));
        mobPanel.setMob(mobId);
        previewRenderer.updatePreviewEntity(mobId);
    }

    /** The mob's translated name, or the id when no such type exists. */
    private static String mobName(String mobId) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(mobId))
                .map(type -> type.getDescription().getString()).orElse(mobId);
    }

    public List<String> getMissingPreviewMobIds() {
        return previewData.getMissingPreviewMobIds();
    }

    public int removeMissingPreviewMobIds() {
        return previewData.removeMissingPreviewMobIds();
    }

    // The getters return the preview's live maps, which the sub-screens edit in place.

    public Map<String, Storage.BiomeSpawn> getPreviewBiomeSpawns() {
        return previewData.biomeSpawns;
    }

    public Map<String, Set<String>> getPreviewBiomeSpawnAssignments() {
        return previewData.biomeSpawnAssignments;
    }

    public void removeBiomeSpawn(String name) {
        previewData.removeBiomeSpawn(name);
    }

    public Map<String, Storage.SpawnRule> getPreviewSpawnRules() {
        return previewData.spawnRules;
    }

    public Map<String, Set<String>> getPreviewSpawnRuleAssignments() {
        return previewData.spawnRuleAssignments;
    }

    public void removeSpawnRule(String name) {
        previewData.removeSpawnRule(name);
    }

    public Map<String, Storage.StructureSpawn> getPreviewStructureSpawns() {
        return previewData.structureSpawns;
    }

    public Map<String, Set<String>> getPreviewStructureSpawnAssignments() {
        return previewData.structureSpawnAssignments;
    }

    public void removeStructureSpawn(String name) {
        previewData.removeStructureSpawn(name);
    }

    public Map<EntitySpawnReason, Set<String>> getPreviewDisabledSpawnTypes() {
        return previewData.disabledSpawnTypes;
    }

    public Map<String, Set<String>> getPreviewDimensionBans() {
        return previewData.dimBans;
    }

    public Map<String, Set<String>> getPreviewBiomeBans() {
        return previewData.biomeBans;
    }

    public Set<String> getPreviewDisabledVanillaDrops() {
        return previewData.disabledVanillaDrops;
    }

    // ==========================================
    // MobPanelHost
    // ==========================================

    @Override
    public PreviewDataManager previewData() {
        return previewData;
    }

    @Override
    public boolean fromPacket() {
        return fromPacket;
    }

    @Override
    public boolean inWorld() {
        return Minecraft.getInstance().level != null;
    }

    @Override
    public void refreshPanel() {
        mobPanel.refresh();
        // Views such as banned or edited may gain or lose the mob.
        refreshMobList();
    }

    @Override
    public void openDimensionBans(String mobId) {
        open(new DimensionBanSelectScreen(this, mobId, mobName(mobId)));
    }

    @Override
    public void openBiomeBans(String mobId) {
        open(new BiomeBanSelectScreen(this, mobId, mobName(mobId)));
    }

    @Override
    public void openSpawnTypeDisable(String mobId) {
        open(new SpawnTypeDisableSelectScreen(this, mobId));
    }

    @Override
    public void openBiomeSpawns(String mobId) {
        open(new BiomeSpawnsScreen(this, mobId, previewData.biomeSpawnAssignments.getOrDefault(mobId, Set.of()),
                ids -> setAssignments(previewData.biomeSpawnAssignments, mobId, ids)));
    }

    @Override
    public void openSpawnRules(String mobId) {
        open(new SpawnRulesScreen(this, mobId, previewData.spawnRuleAssignments.getOrDefault(mobId, Set.of()),
                ids -> setAssignments(previewData.spawnRuleAssignments, mobId, ids)));
    }

    @Override
    public void openSpawnGates(String mobId) {
        open(new SpawnGatesScreen(this, mobId));
    }

    @Override
    public void openStructureSpawns(String mobId) {
        open(new StructureSpawnsScreen(this, mobId, previewData.structureSpawnAssignments.getOrDefault(mobId, Set.of()),
                ids -> setAssignments(previewData.structureSpawnAssignments, mobId, ids)));
    }

    /** The picked ids replace the mob's assignments; a mob left with none is dropped. */
    private static void setAssignments(Map<String, Set<String>> assignments, String mobId, Set<String> ids) {
        if (ids.isEmpty()) assignments.remove(mobId);
        else assignments.put(mobId, ids);
    }

    @Override
    public void openAttributes(String mobId) {
        open(new MobAttributeScreen(this, previewData, mobId));
    }

    @Override
    public void openEquipment(String mobId) {
        open(new MobEquipmentScreen(this, previewData, mobId));
    }

    @Override
    public void openDrops(String mobId) {
        open(new MobDropScreen(this, previewData, mobId));
    }

    @Override
    public void openDespawn(String mobId) {
        open(new DespawnScreen(this, mobId, previewData.despawn));
    }

    @Override
    public void openMobCap(String mobId) {
        open(new MobCapScreen(this, mobId, previewData.customMobCaps, previewData.dimCustomMobCaps));
    }

    /**
     * On the integrated server the mob's entities are discarded here, on the server thread;
     * otherwise the server is asked to do it. Players are never removed.
     */
    @Override
    public void removeMobFromWorld(String mobId) {
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server != null) {
            server.executeBlocking(() -> {
                for (ServerLevel level : server.getAllLevels()) {
                    // Collected first so removal doesn't disturb the level's entity iteration.
                    List<Entity> matches = new ArrayList<>();
                    for (Entity entity : level.getAllEntities()) {
                        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                        if (key != null && key.toString().equals(mobId) && !(entity instanceof Player)) matches.add(entity);
                    }
                    matches.forEach(entity -> entity.remove(Entity.RemovalReason.DISCARDED));
                }
            });
        } else {
            FabricNetworkHandler.sendToServer(new RemoveEntitiesPacket(List.of(mobId)));
        }
        mobListManager.removeInWorldEntry(mobId);
        refreshMobList();
    }
}

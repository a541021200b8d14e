package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

/**
 * The surface the mob panel content uses to reach the rest of the system: the draft state it
 * edits, the flags it reads, and the actions it triggers.
 *
 * <p>Widgets inside {@link SliderGroup}s read and write {@link #previewData()} directly; content
 * that opens a dialog calls the matching {@code open*} method.
 */
public interface MobPanelHost {

    /** The draft state edited for the mob currently shown in the panel. */
    PreviewDataManager previewData();

    boolean fromPacket();

    /** Whether world actions, such as removing the mob from the world, are available. */
    boolean inWorld();

    /** Asks the host to rebuild the panel. */
    void refreshPanel();

    // Open the per-concern dialogs for one mob.
    void openDimensionBans(String mobId);
    /**
     * Each takes the id the content was built for. The content calls these on click and does not
     * refresh the panel itself.
     */
    void openBiomeBans(String mobId);
    void openSpawnTypeDisable(String mobId);
    void openBiomeSpawns(String mobId);
    void openSpawnRules(String mobId);
    void openSpawnGates(String mobId);
    void openStructureSpawns(String mobId);
    void openAttributes(String mobId);
    void openEquipment(String mobId);
    void openDrops(String mobId);
    void openDespawn(String mobId);
    void openMobCap(String mobId);

    /** Removes this mob's instances from the world. */
    void removeMobFromWorld(String mobId);
}

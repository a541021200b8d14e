/*
 * Fills a panel with the groups for one mob. The built-in groups are added in a fixed order, and
 * that order is also their order on the panel's pages. Blocks from the registered API factories
 * are wrapped as content and appended after them.
 */
package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.api.EasyMscApi;
import io.github.valtetor.easymobspawncontrol.api.MobPanelBlock;
import io.github.valtetor.easymobspawncontrol.api.MobPanelBlockFactory;

/**
 * Composes the built-in panel groups (see {@link MobPanelGroups}) plus any third-party
 * {@link MobPanelBlock} blocks contributed through {@link EasyMscApi#panelBlocks()}.
 */
public final class DefaultMobPanelContent {

    /**
     * Only the static build method is meant to be used.
     */
    private DefaultMobPanelContent() {
    }

    public static void build(MobPanel panel, MobPanelHost host, String mobId) {
        panel.addContent(MobPanelGroups.spawnRate(host, mobId));
        panel.addContent(MobPanelGroups.banToggle(host, mobId));
        panel.addContent(MobPanelGroups.dimensionBans(host, mobId));
        panel.addContent(MobPanelGroups.biomeBans(host, mobId));
        panel.addContent(MobPanelGroups.spawnTypeDisable(host, mobId));
        panel.addContent(MobPanelGroups.biomeSpawns(host, mobId));
        panel.addContent(MobPanelGroups.spawnRules(host, mobId));
        panel.addContent(MobPanelGroups.spawnGates(host, mobId));
        panel.addContent(MobPanelGroups.structureSpawns(host, mobId));
        panel.addContent(MobPanelGroups.attributes(host, mobId));
        panel.addContent(MobPanelGroups.equipment(host, mobId));
        panel.addContent(MobPanelGroups.drops(host, mobId));
        panel.addContent(MobPanelGroups.despawn(host, mobId));
        panel.addContent(MobPanelGroups.mobCap(host, mobId));
        panel.addContent(MobPanelGroups.spawnData(host, mobId));
        panel.addContent(MobPanelGroups.discardChance(host, mobId));
        // The remove-from-world group is added only when the host reports an open world.
        if (host.inWorld()) {
            panel.addContent(MobPanelGroups.removeFromWorld(host, mobId));
        }

        // Each factory gets a consumer and may hand it any number of blocks, including none. Each
        // block is wrapped and appended, so API blocks always follow the built-in groups.
        for (MobPanelBlockFactory factory : EasyMscApi.panelBlocks()) {
            factory.build(block -> panel.addContent(new ApiMobPanelContent(block)), mobId);
        }
    }

}

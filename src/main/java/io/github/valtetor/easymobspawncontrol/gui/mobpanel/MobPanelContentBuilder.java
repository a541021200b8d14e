package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

/**
 * Fills a {@link MobPanel} with the groups for one mob; {@link DefaultMobPanelContent#build} is the
 * built-in one.
 */
@FunctionalInterface
public interface MobPanelContentBuilder {

    void build(MobPanel panel, MobPanelHost host, String mobId);
}

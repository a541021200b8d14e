package io.github.valtetor.easymobspawncontrol.api;

import java.util.function.Consumer;

/** Adds panel blocks for the selected mob. */
@FunctionalInterface
public interface MobPanelBlockFactory {
    /**
     * May pass any number of blocks to adder, including none.
     */
    void build(Consumer<MobPanelBlock> adder, String selectedMob);
}

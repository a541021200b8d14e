/*
 * Holds the layout offsets shared by the selection screens and the logic behind their
 * select-visible toggle. allVisibleSelected reports whether every id currently shown is already
 * selected, and that result picks the label and the tooltip, so the button offers to deselect
 * exactly when nothing visible is left to select.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import java.util.Collection;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class SelectScreenHelper {

    public static final int SEARCH_Y = 22;
    public static final int LIST_TOP = 48;
    public static final int LIST_BOTTOM_MARGIN = 37;

    private SelectScreenHelper() {
    }

    /**
     * Whether every visible id is selected.
     * An empty list can never count as "all selected".
     */
    public static boolean allVisibleSelected(Collection<String> visibleIds, Set<String> selectedIds) {
        if (visibleIds.isEmpty()) {
            return false;
        }
        // Stops at the first visible id that is not selected, and duplicate ids change nothing.
        for (String id : visibleIds) {
            if (!selectedIds.contains(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True gives the deselect key, and false gives the select key.
     */
    public static Component visibleToggleLabel(boolean allSelected) {
        return Component.translatable(allSelected
                ? "gui.easy_mob_spawn_control.deselect_visible"
                : "gui.easy_mob_spawn_control.select_visible");
    }

    public static Component visibleToggleTooltip(boolean allSelected) {
        return Component.translatable(allSelected
                ? "gui.easy_mob_spawn_control.tooltip.deselect_visible"
                : "gui.easy_mob_spawn_control.tooltip.select_visible");
    }
}

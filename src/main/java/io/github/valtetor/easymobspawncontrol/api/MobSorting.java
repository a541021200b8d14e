package io.github.valtetor.easymobspawncontrol.api;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** A sort mode for mob list entries. */
public interface MobSorting {
    /** Unique id of the sorting. */
    String id();

    /** Short label for the sorting. */
    Component shortLabel();

    Comparator<MobListEntry> comparator();

    /** Views this sorting applies to, as view ids; empty means every view. */
    default Set<String> viewIds() {
        return Set.of();
    }

    /**
     * An empty viewIds set makes the sorting available for every view id, registered or not.
     */
    default boolean isAvailableFor(String viewId) {
        Set<String> views = viewIds();
        return views.isEmpty() || views.contains(viewId);
    }
}

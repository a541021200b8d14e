package io.github.valtetor.easymobspawncontrol.api;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A browsable mob list: an id, a label and a set of entries. */
public interface MobListView {
    /** Unique id of the view. */
    String id();

    /** Tab name shown in the panel. */
    Component label();

    /** Entries of this view for the given search text. */
    List<MobListEntry> entries(String search);

    /** Id of the sorting mode this view prefers, or null for none. */
    default String defaultSortingId() {
        // Null leaves the sorting unset; the returned id is not checked against registered
        // sortings here.
        return null;
    }
}

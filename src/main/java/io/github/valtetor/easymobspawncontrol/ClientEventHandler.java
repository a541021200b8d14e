package io.github.valtetor.easymobspawncontrol;

import io.github.valtetor.easymobspawncontrol.api.MobListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side history behind the mob list's "recent" view: the mobs last selected in the control
 * screen, newest first. It lives for the run only and is never saved.
 */
public class ClientEventHandler {
    private static final int MAX_RECENT_MOBS = 20;
    private static final List<MobListEntry> RECENT_MOBS = new ArrayList<>();

    public static List<MobListEntry> getRecentMobs() {
        return RECENT_MOBS;
    }

    /**
     * Moves the mob to the front. A mob selected again is not listed twice, and the oldest entry
     * drops out once the list is full.
     */
    public static void addRecentMob(MobListEntry entry) {
        RECENT_MOBS.removeIf(e -> e.id().equals(entry.id()));
        RECENT_MOBS.add(0, entry);
        if (RECENT_MOBS.size() > MAX_RECENT_MOBS) RECENT_MOBS.remove(MAX_RECENT_MOBS);
    }
}

package io.github.valtetor.easymobspawncontrol.api;

import net.minecraft.network.chat.Component;

/**
 * One entry of a {@link MobListView}.
 *
 * @param displayName human-facing name
 * @param id          entry id
 * @param detail      optional extra line, may be null
 */
public record MobListEntry(String displayName, String id, Component detail) {
    /**
     * Builds an entry with no detail line; detail is left null.
     */
    public MobListEntry(String displayName, String id) {
        this(displayName, id, null);
    }
}

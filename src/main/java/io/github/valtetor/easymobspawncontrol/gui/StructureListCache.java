/*
 * Keeps the structure ids last set from the server as an immutable list, read through get. request
 * sends a StructureListRequest only when a connection exists and the cache is empty, so clear must
 * run first to force a fresh list.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.StructureListRequest;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side cache of structure ids.
 */
public final class StructureListCache {

    private static List<String> ids = List.of();

    private StructureListCache() {
    }

    public static List<String> get() {
        return ids;
    }

    public static void set(List<String> structures) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // show here; it throws NullPointerException on a null list or null element.
        ids = List.copyOf(structures);
    }

    public static void clear() {
        ids = List.of();
    }

    /** Asks the server for the current structure list, unless already cached or offline. */
    public static void request() {
        if (Minecraft.getInstance().getConnection() == null) {
            return;
        }
        if (!ids.isEmpty()) {
            return;
        }
        FabricNetworkHandler.sendToServer(new StructureListRequest());
    }
}

package io.github.valtetor.easymobspawncontrol.gates;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Advancement lookups against the bound server. An advancement counts as
 * earned when any online player has completed it; positive results are
 * cached until cleared, negative results are re-checked.
 */
public final class AdvancementTracker {
    /**
     * Holds only ids seen as done. A cached id stays earned after the player leaves, until bind,
     * unbind or clear.
     */
    private static final Set<String> EARNED = ConcurrentHashMap.newKeySet();

    private static volatile MinecraftServer server;

    private AdvancementTracker() {
    }

    /**
     * Rebinding drops cached results because they belong to the previous server.
     */
    public static void bind(MinecraftServer boundServer) {
        server = boundServer;
        EARNED.clear();
    }

    /** Drops the server binding and every cached advancement result. */
    public static void unbind() {
        server = null;
        EARNED.clear();
    }

    public static boolean has(String id) {
        if (id == null) {
            return false;
        }
        // A cache hit returns before the server binding is consulted.
        if (EARNED.contains(id)) {
            return true;
        }

        MinecraftServer current = server;
        if (current == null) {
            return false;
        }
        Identifier key = Identifier.tryParse(id);
        if (key == null) {
            return false;
        }

        AdvancementHolder holder = current.getAdvancements().get(key);
        if (holder == null) {
            return false;
        }
        // With no players online the result is false and nothing is cached, so a later call checks
        // again.
        for (ServerPlayer player : current.getPlayerList().getPlayers()) {
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) {
                EARNED.add(id);
                return true;
            }
        }
        return false;
    }

    /** Forgets cached advancement results. */
    public static void clear() {
        EARNED.clear();
    }
}

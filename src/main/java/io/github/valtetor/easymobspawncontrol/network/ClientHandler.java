/*
 * Applies clientbound mod packets on the client: sync packets go to ClientSyncStreams, and list
 * replies are pushed into whichever mod screen is open, chosen by its type, so a reply that
 * arrives after the player has left that screen is ignored. Structure lists are the exception,
 * since they are also kept in StructureListCache.
 */
package io.github.valtetor.easymobspawncontrol.network;

import io.github.valtetor.easymobspawncontrol.ModClient;
import io.github.valtetor.easymobspawncontrol.gui.StructureListCache;
import io.github.valtetor.easymobspawncontrol.gui.screens.DimensionBanSelectScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.MobCapScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.MobDropScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.StructureSelectScreen;
import io.github.valtetor.easymobspawncontrol.gui.screens.StructureSpawnEditScreen;
import io.github.valtetor.easymobspawncontrol.sync.ConfigSnapshot;

import net.minecraft.client.Minecraft;

public class ClientHandler {

    public static void handle(final OpenScreenPacket msg) {
        Minecraft.getInstance().execute(() -> {
            ModClient.tryOpenControlGui(true);
        });
    }

    /** Routes the sync response header received from the server on the client thread. */
    public static void handle(final SyncResponsePacket msg) {
        ClientSyncStreams.handleResponse(msg);
    }

    /** Routes an inbound config chunk received from the server on the client thread. */
    public static void handle(final SyncChunkPacket msg) {
        ClientSyncStreams.handleChunk(msg);
    }

    public static void openScreenFromSnapshot(final ConfigSnapshot payload) {
        // Replaces whatever screen is shown with a SpawnControlScreen built from the given
        // snapshot, passing the true flag through unchanged.
        Minecraft.getInstance().setScreenAndShow(new SpawnControlScreen(payload, true));
    }

    public static void handle(final MobCountListPacket msg) {
        // The counts go to a static setter on SpawnControlScreen, so the call does not depend on
        // that screen being open.
        SpawnControlScreen.setMobCounts(msg.radius(), msg.mobCounts());
    }

    public static void handle(final DimensionsListPacket msg) {
        Minecraft mc = Minecraft.getInstance();
        // Only the two screens that pick dimensions take the list; with any other screen open, or
        // none, the reply is dropped.
        if (mc.gui.screen() instanceof DimensionBanSelectScreen screen) {
            screen.setAvailableDimensions(msg.dimensions());
        } else if (mc.gui.screen() instanceof MobCapScreen screen) {
            screen.setAvailableDimensions(msg.dimensions());
        }

    }

    public static void handle(final StructureListPacket msg) {
        // Always update the global cache
        StructureListCache.set(msg.structures());
        
        // Also update the screen if it's open
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof StructureSelectScreen screen) {
            screen.setAvailableStructures(msg.structures());
        } else if (mc.gui.screen() instanceof StructureSpawnEditScreen screen) {
            screen.setAllStructureIds(msg.structures());
        }
    }

    public static void handle(final LootTableResponsePacket msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof MobDropScreen screen) {
            // A reply for a different mob than the one the screen now shows, for example after
            // switching mobs before the reply came, is discarded so stale drops are never shown.
            if (screen.mobId.equals(msg.mobId())) {
                screen.setDefaultDrops(msg.itemIds());
            }
        }
    }
}

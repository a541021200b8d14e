/*
 * Client entry point that registers network receivers and the sync tick handler and starts the
 * background update check. It then hooks server joins and binds a key, K by default, which is
 * polled at the end of every client tick. tryOpenControlGui branches on the kind of server. For a
 * remote server it sends a fetch request, and the returned snapshot opens the screen in a
 * callback. For the integrated server it checks the creative-mode setting locally and opens the
 * screen directly.
 */
package io.github.valtetor.easymobspawncontrol;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.valtetor.easymobspawncontrol.gui.BiomeListCache;
import io.github.valtetor.easymobspawncontrol.gui.StructureListCache;
import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;
import io.github.valtetor.easymobspawncontrol.network.ClientHandler;
import io.github.valtetor.easymobspawncontrol.network.ClientSyncStreams;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.sync.SyncTickHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.GameType;
import org.lwjgl.glfw.GLFW;

public class ModClient implements ClientModInitializer {

    public static KeyMapping openScreenKey;
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(ModCommon.MODID, ModCommon.MODID));

    @Override
    public void onInitializeClient() {
        FabricNetworkHandler.registerClientReceivers();
        SyncTickHandler.Client.register();
        // Once per run, in the background; the control screen shows the cached result.
        UpdateChecker.checkVersion();

        // Runs on every join, so a fresh biome list is built for the new level and structure
        // entries from an earlier world are discarded.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            BiomeListCache.refresh(client.level);
            StructureListCache.clear();
        });

        openScreenKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "key.easy_mob_spawn_control.openspawncrontrolscreen",
                        InputConstants.Type.KEYBOARD,
                        GLFW.GLFW_KEY_K,
                        CATEGORY
                )
        );

        // consumeClick takes one queued press per tick, so several quick presses trigger one open
        // attempt per tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openScreenKey != null && openScreenKey.consumeClick()) {
                tryOpenControlGui(false);
            }
        });
    }

    /** Opens the control GUI: locally for the integrated server, or by
     *  fetching snapshots from a remote server via {@link ClientSyncStreams}. */
    public static void tryOpenControlGui(boolean reasonCommand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Key presses are ignored while any screen is already open, but a call with reasonCommand
        // true opens the screen over it.
        if (!reasonCommand && mc.gui.screen() != null) return;

        if (!mc.hasSingleplayerServer()) {
            if (mc.getConnection() == null) return;
            // On this path the client performs no creative-mode check, and the screen appears only
            // when the fetched snapshot reaches the callback.
            ClientSyncStreams.requestFetch(ClientHandler::openScreenFromSnapshot);
        } else {
            // CommonConfig.REQUIRE_CREATIVE is checked only here, for singleplayer, and the player
            // gets a chat message instead of the screen.
            if (CommonConfig.REQUIRE_CREATIVE && mc.gameMode.getPlayerMode() != GameType.CREATIVE) {
                mc.player.sendSystemMessage(Component.literal("EasyMSC is configured to require Creative mode."));
                return;
            }
            mc.setScreenAndShow(new SpawnControlScreen());
        }
    }
}

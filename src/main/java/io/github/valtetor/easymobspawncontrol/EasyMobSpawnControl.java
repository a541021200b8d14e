/*
 * Fabric common entry point. It initializes shared mod state and gate events, registers network
 * receivers, the sync tick handler and commands, and hooks the server lifecycle. Spawn caps are
 * updated as the server starts. Once it has started, gate progress and the advancement tracker are
 * bound and the loot cache is rebuilt. On stopping, these are unbound and damage tracking is
 * cleared.
 */
package io.github.valtetor.easymobspawncontrol;

import io.github.valtetor.easymobspawncontrol.gates.AdvancementTracker;
import io.github.valtetor.easymobspawncontrol.gates.DamageTracker;
import io.github.valtetor.easymobspawncontrol.gates.GateEvents;
import io.github.valtetor.easymobspawncontrol.gates.GateProgress;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.sync.SyncTickHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyMobSpawnControl implements ModInitializer {
    public static final String MOD_ID = "easy_mob_spawn_control";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModCommon.init();
        GateEvents.register();

        FabricNetworkHandler.registerServerReceivers();
        SyncTickHandler.registerServer();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> RegisterServerCommands.registerServerCommands(dispatcher));

        ServerLifecycleEvents.SERVER_STARTING.register(server -> ServerEventsHandler.updateSpawnCaps());
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            GateProgress.bind(server);
            AdvancementTracker.bind(server);
            ServerEventsHandler.rebuildLootCache(server);
        });
        // Undoes the bindings made at start, so a later server in the same process binds afresh.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            GateProgress.unbind();
            AdvancementTracker.unbind();
            DamageTracker.clearAll();
        });

        LOGGER.info("EasyMSC initialized (Fabric)");
    }

    /**
     * For example, id("sync") gives easy_mob_spawn_control:sync.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

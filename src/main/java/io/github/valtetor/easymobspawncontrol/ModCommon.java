/*
 * Runs the shared startup in a fixed order. Storage is initialized and reloaded first, followed by
 * the configs and the attribute, equipment, drop, spawn data and variant stores. The biome spawn
 * handler is registered last, after all of that data has loaded.
 */
package io.github.valtetor.easymobspawncontrol;

import com.mojang.logging.LogUtils;

import io.github.valtetor.easymobspawncontrol.variants.VariantStorage;

import org.slf4j.Logger;

public class ModCommon {
    public static final String MODID = "easy_mob_spawn_control";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static void init() {
        Storage.init();
        Storage.reload();
        CommonConfig.load();
        ClientConfig.load();
        AttributeStorage.reload();
        EquipmentStorage.reload();
        DropStorage.reload();
        SpawnDataStorage.reload();
        VariantStorage.reload();

        BiomeSpawnHandler.register();
    }
}

/*
 * Overwrites each mob category's private max spawn count through reflection when the server
 * starts, using caps from Storage.spawnCaps. Categories with no stored cap keep their current
 * value, MISC is never touched, and stored values outside 0–999 are only logged.
 */
package io.github.valtetor.easymobspawncontrol;

import java.lang.reflect.Field;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobCapsUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(MobCapsUpdater.class);

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            update();
        });
    }

    /**
     * Updates the hard cap of MobCategories
     */
    public static void update() {
        Field mobCategoryMaxField;
        try {
            // If the field is missing or blocked, nothing is changed for any category.
            mobCategoryMaxField = MobCategory.class.getDeclaredField("max");
            mobCategoryMaxField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            LOGGER.error("Couldn’t find field for MobCategory max spawn count", e);
            return;
        } catch (SecurityException e) {
            LOGGER.error("Security manager blocks access to MobCategory max field", e);
            return;
        }

        for (MobCategory category : MobCategory.values()) {
            String upperName = category.getName().toUpperCase();
            // skip MISC
            if (upperName.equals("MISC")) continue;

            // This is the field's current value, so a repeated update logs the previously applied
            // cap as the old one.
            int vanillaCap = category.getMaxInstancesPerChunk();
            // With no stored entry this equals vanillaCap, so the write below is skipped.
            int configuredCap = getSpawnCategoryMaximum(category);

            // validate 0–999
            if (configuredCap < 0 || configuredCap > 999) {
                LOGGER.warn("Spawn cap for category {} is {} (out of 0–999); ignored.", upperName, configuredCap);
                continue;
            }
            if (configuredCap != vanillaCap) {
                String direction = configuredCap > vanillaCap ? "Raised" : "Lowered";
                LOGGER.info("{} spawn cap for Category {} from {} to {}", direction, upperName, vanillaCap, configuredCap);
                try {
                    mobCategoryMaxField.set(category, configuredCap);
                } catch (IllegalAccessException e) {
                    LOGGER.error("Failed to set spawn cap for {}", category, e);
                }
            }
        }
    }

    /**
     * Returns the stored spawn cap for the category, or the vanilla cap if none is stored.
     * @param category  MobCategory Enum
     * @return      the spawn cap of the group
     */
    public static int getSpawnCategoryMaximum(MobCategory category) {
        String key = category.getName().toLowerCase();
        // Keys must be lowercase category names; a missing key yields the current cap.
        return Storage.spawnCaps.getOrDefault(key, category.getMaxInstancesPerChunk());
    }
}

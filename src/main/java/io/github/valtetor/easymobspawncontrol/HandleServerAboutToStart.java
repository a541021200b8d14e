package io.github.valtetor.easymobspawncontrol;

import java.lang.reflect.Field;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleServerAboutToStart {
    private static final Logger LOGGER = LoggerFactory.getLogger(HandleServerAboutToStart.class);

    public static void register() {
        // Runs once per server start; the caps are written into the shared enum constants, so they
        // stay changed for any later start in the same process.
        ServerLifecycleEvents.SERVER_STARTING.register(
                server -> {
                    // ------------------------------------------------------------
                    // 1. Locate and make accessible MobCategory’s “max” field
                    // ------------------------------------------------------------
                    /*Name of the int field that stores a category’s cap.
                     *If the lookup fails, an error is logged. */
                    String mobCategoryMaxFieldName = "max";

                    Field mobCategoryField;
                    try {
                        mobCategoryField = MobCategory.class.getDeclaredField(mobCategoryMaxFieldName);

                        /*Allow reflective writes to the field. */
                        mobCategoryField.setAccessible(true);

                    } catch (NoSuchFieldException e) {
                        LOGGER.error("Couldn’t find field for MobCategory max spawn count", e);
                        // Without the field nothing can be patched, so every category is skipped,
                        // not just one.
                        return;

                    } catch (SecurityException e) {
                        LOGGER.error("Security manager blocks access to MobCategory max field", e);
                        return;
                    }

                    // ------------------------------------------------------------
                    // 2. Loop over every enum value and patch its cap when needed
                    // ------------------------------------------------------------
                    for (MobCategory cat : MobCategory.values()) {

                        String internalCatName = cat.getName().toUpperCase();

                        // MISC is skipped here even though the whitelist below still accepts
                        // "misc".
                        if (internalCatName.equals("MISC")) {
                            // Non-spawning/filler category, nothing to patch
                            continue;
                        }

                        int catMax = cat.getMaxInstancesPerChunk();
                        String categoryName = getSpawnCategoryName(internalCatName);


                        // Only whitelisted names go on; anything else keeps its built-in cap.
                        if (categoryName.isEmpty()) {
                            // Unrecognised category—ignore
                            continue;
                        }

                        // ------------------------------------------------------------
                        // 3. Validate the user-supplied ceiling (0-999 inclusive)
                        // ------------------------------------------------------------
                        int maximum = getSpawnCategoryMaximum(cat);

                        // A category with no config entry gets its current cap back from the
                        // lookup, so it passes this check and then matches catMax, leaving nothing
                        // to write. A configured 1000 or -1 is logged and ignored.
                        if (maximum < 0 || maximum > 999) {
                            LOGGER.warn("Spawn cap for category {} is {} (out of 0–999); ignored.",
                                    categoryName, maximum);
                            continue;
                        }

                        // ------------------------------------------------------------
                        // 4. Apply the change only if it differs from the current cap
                        // ------------------------------------------------------------
                        if (maximum != catMax) {
                            // Equal values never get here, so one of these two words always fits.
                            // For example, config 100 over a current 70 logs "Raised ... from 70
                            // to 100".
                            String adjective = (maximum > catMax) ? "Raised" : "Lowered";
                            LOGGER.info("{} spawn cap for Category {} from {} to {}",
                                    adjective, categoryName, catMax, maximum);

                            try {
                                // A failure is logged for this category only; the loop goes on to
                                // the rest.
                                mobCategoryField.set(cat, maximum);
                            } catch (IllegalAccessException e) {
                                LOGGER.error("Failed to set spawn cap for {}", cat, e);
                            }
                        }
                    }
                });
    }


    /**
     * Converts a mob-category name (e.g. “MONSTER”) into our
     * lower-case config key (“monster”).  Returns an empty string for any
     * category we don’t recognise.
     */
    public static String getSpawnCategoryName(String categoryName) {
        String categoryStr = categoryName.toLowerCase();
        /*Whitelist of recognized categories to avoid accidental matches */
        return switch (categoryStr) {
            case "monster", "creature", "ambient", "water_creature", "water_ambient", "axolotls", "misc" ->
            categoryStr;
            default -> "";
        };
    }

    /**
     * Looks-up the user’s configured spawn cap for a given mob category,
     * defaulting to the category’s current cap if absent.
     */
    public static int getSpawnCategoryMaximum(MobCategory category) {
        String catName = category.getName().toLowerCase();
        // Keys are lower-cased, so config entries must be lower case to match.
        return Storage.spawnCaps.getOrDefault(catName, category.getMaxInstancesPerChunk());
    }

}

/*
 * Registers a client-only key mapping, bound to K by default, under the mod's own category. Each
 * client tick, its queued presses are turned into calls to ModClient.tryOpenControlGui(false).
 */
package io.github.valtetor.easymobspawncontrol;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class KeyMappings {

    public static final Identifier CATEGORY_ID = Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "easy_mob_spawn_control");
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(CATEGORY_ID);

    /**
     * Registration runs during static class initialisation, which happens once
     * registerClientTickListener first touches this class.
     */
    public static final KeyMapping KEY_OPEN_CONTROL = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.easy_mob_spawn_control.openmobcrontrolscreen",
                    GLFW.GLFW_KEY_K,
                    CATEGORY
            )
    );

    public static void registerClientTickListener() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each pass consumes one queued click. Once the key is no longer held, the loop stops,
            // and any clicks still queued wait for the next tick.
            while (KEY_OPEN_CONTROL.consumeClick() && KEY_OPEN_CONTROL.isDown()) {
                ModClient.tryOpenControlGui(false);
            }
        });
    }
}

package io.github.valtetor.easymobspawncontrol;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class KeyMappings {

    public static final class_2960 CATEGORY_ID = new class_2960("easy_mob_spawn_control", "easy_mob_spawn_control");
    private static final String CATEGORY = "easy_mob_spawn_control";

    public static final class_304 KEY_OPEN_CONTROL = KeyBindingHelper.registerKeyBinding(
            new class_304(
                    "key.easy_mob_spawn_control.openmobcrontrolscreen",
                    GLFW.GLFW_KEY_K,
                    CATEGORY
            )
    );

    /**
     * Call once only, because each call registers another tick listener.
     */
    public static void registerClientTickListener() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs at the end of each client tick. tryOpenControlGui is called again for as long
            // as both key checks hold, not just once per tick.
            while (KEY_OPEN_CONTROL.method_1436() && KEY_OPEN_CONTROL.method_1434()) {
                ModClient.tryOpenControlGui(false);
            }
        });
    }
}

/*
 * Declares one client key mapping that defaults to the keyboard K key, with a translation key and
 * a category id both in the mod's namespace.
 */
package io.github.valtetor.easymobspawncontrol;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class Keybindings {
    public static final KeyMapping INFO_SCR_KEY = new KeyMapping(
            "key." + EasyMobSpawnControl.MOD_ID + ".openspawncrontrolscreen",
            InputConstants.Type.KEYBOARD,
            GLFW.GLFW_KEY_K,
            new KeyMapping.Category(Identifier.fromNamespaceAndPath(EasyMobSpawnControl.MOD_ID, EasyMobSpawnControl.MOD_ID))
    );
}

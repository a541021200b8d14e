// Plain stand-in of Minecraft's KeyMapping for running Easy Mob Spawn Control here: presses are counted and consumed like the game's.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, int key, Category category) {
        this(name, InputConstants.Type.KEYBOARD, key, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    /** Stand-in only: the mapping created under this name, or null. */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** Stand-in only: the key code the mapping is bound to. */
    public int getKey() {
        return key;
    }

    /** A press of a key: each mapping bound to it counts one click. */
    public static boolean click(int key) {
        boolean any = false;
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key == key) {
                mapping.clickCount++;
                any = true;
            }
        }
        return any;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}

// Plain stand-in of Minecraft's Component for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text: a literal or a translation (resolved through Language) plus appended children. */
public interface Component extends Message {
    /** The plain text: own contents, then every child. */
    String getString();

    static MutableComponent empty() {
        return new MutableComponent("", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}

// Plain stand-in of Minecraft's NarratableEntry for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    enum NarrationPriority {
        NONE, HOVERED, FOCUSED
    }
}

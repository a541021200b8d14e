// Plain stand-in of Minecraft's ClientAdvancements for running Easy Mob Spawn Control here: the advancement tree the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementTree;

public class ClientAdvancements {
    private final AdvancementTree tree = new AdvancementTree();

    public AdvancementTree tree() {
        return tree;
    }
}

// Plain stand-in of Brigadier's ParsedCommandNode for running Easy Mob Spawn Control here.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {
}

// Plain stand-in of Brigadier's ParsedArgument for running Easy Mob Spawn Control here.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(StringRange range, T result) {
}

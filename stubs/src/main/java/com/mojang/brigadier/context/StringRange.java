// Plain stand-in of Brigadier's StringRange for running Easy Mob Spawn Control here.
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
}

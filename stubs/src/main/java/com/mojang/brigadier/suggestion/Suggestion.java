// Plain stand-in of Brigadier's Suggestion for running Easy Mob Spawn Control here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** Replace the range of the input with text. */
public record Suggestion(StringRange range, String text) {
}

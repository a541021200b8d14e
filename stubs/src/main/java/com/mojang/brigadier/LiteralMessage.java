// Plain stand-in of Brigadier's LiteralMessage for running Easy Mob Spawn Control here: a plain-text Message.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}

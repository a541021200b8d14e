// Plain stand-in of Brigadier's Message for running Easy Mob Spawn Control here: text of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

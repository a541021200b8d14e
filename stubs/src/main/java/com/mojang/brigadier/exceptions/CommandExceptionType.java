// Plain stand-in of Brigadier's CommandExceptionType for running Easy Mob Spawn Control here.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

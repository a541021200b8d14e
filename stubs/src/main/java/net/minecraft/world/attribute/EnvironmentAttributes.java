// Plain stand-in of Minecraft's EnvironmentAttributes for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.world.attribute;

import net.minecraft.world.level.MoonPhase;

public class EnvironmentAttributes {
    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = new EnvironmentAttribute<>((level, pos) -> level.getMoonPhase());
}

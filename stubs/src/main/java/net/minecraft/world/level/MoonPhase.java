// Plain stand-in of Minecraft's MoonPhase for running Easy Mob Spawn Control here: the eight phases in the game's order.
package net.minecraft.world.level;

public enum MoonPhase {
    FULL_MOON(1.0F),
    WANING_GIBBOUS(0.75F),
    THIRD_QUARTER(0.5F),
    WANING_CRESCENT(0.25F),
    NEW_MOON(0.0F),
    WAXING_CRESCENT(0.25F),
    FIRST_QUARTER(0.5F),
    WAXING_GIBBOUS(0.75F);

    private final float brightness;

    MoonPhase(float brightness) {
        this.brightness = brightness;
    }

    public int index() {
        return ordinal();
    }

    public float brightness() {
        return brightness;
    }

    /** One phase per day, starting at full moon. */
    public static MoonPhase byDayTime(long dayTime) {
        return values()[(int) Math.floorMod(dayTime / 24000L, 8L)];
    }
}

/*
 * Fixed upper limits for spawn rate, spawn cap and group size, and compile-time switches for the
 * structure spawn, spawn rule and biome spawn features.
 */
package io.github.valtetor.easymobspawncontrol;

/**
 * Upper limits and feature switches.
 */
public class Const {
    public static final double MAX_SPAWN_RATE = 1000.0;

    public static final int MAX_SPAWN_CAP = 10_000;

    public static final int MAX_GROUP_SPAWN = 100;

    public static final boolean STRUCTURE_SPAWN_FEATURE_ON = true;

    public static final boolean SPAWN_RULES_ENABLED = true;

    public static final boolean BIOME_SPAWNS_ENABLED = true;

    private Const() {
    }
}

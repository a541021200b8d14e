// Plain stand-in of Minecraft's Objective for running Easy Mob Spawn Control here.
package net.minecraft.world.scores;

public class Objective {
    private final String name;

    public Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

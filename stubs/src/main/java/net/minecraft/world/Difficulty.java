// Plain stand-in of Minecraft's Difficulty for running Easy Mob Spawn Control here.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL("peaceful"),
    EASY("easy"),
    NORMAL("normal"),
    HARD("hard");

    private final String key;

    Difficulty(String key) {
        this.key = key;
    }

    public int getId() {
        return ordinal();
    }

    public String getKey() {
        return key;
    }
}

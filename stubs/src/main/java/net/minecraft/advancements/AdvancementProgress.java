// Plain stand-in of Minecraft's AdvancementProgress for running Easy Mob Spawn Control here: done once granted.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    public boolean grantProgress(String criterion) {
        boolean changed = !done;
        done = true;
        return changed;
    }
}

// Plain stand-in of Minecraft's Scoreboard for running Easy Mob Spawn Control here: objectives and integer scores.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Integer>> scores = new HashMap<>();

    /** Adds the objective (the stand-in's dummy criterion); throws if the name is taken, as the game does. */
    public Objective addObjective(String name) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    @Nullable
    public Objective getObjective(@Nullable String name) {
        return objectives.get(name);
    }

    /** The holder's score on the objective, or null if it has none; adds no entry. */
    @Nullable
    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Map<Objective, Integer> holderScores = scores.get(holder.getScoreboardName());
        Integer value = holderScores == null ? null : holderScores.get(objective);
        return value == null ? null : () -> value;
    }
}

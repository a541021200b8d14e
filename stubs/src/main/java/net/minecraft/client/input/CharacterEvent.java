// Plain stand-in of Minecraft's CharacterEvent for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}

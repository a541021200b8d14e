// Plain stand-in of Minecraft's Advancement for running Easy Mob Spawn Control here: its parent and display.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Optional<DisplayInfo> display) {
}

// Plain stand-in of Minecraft's DisplayInfo for running Easy Mob Spawn Control here: an advancement's title.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, Component description) {
}

// Plain stand-in of Forge's @SubscribeEvent for compiling Easy Mob Spawn Control's leftover Forge-era files here: only what they use.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}

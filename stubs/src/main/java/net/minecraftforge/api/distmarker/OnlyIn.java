// Plain stand-in of Forge's @OnlyIn for compiling Easy Mob Spawn Control's leftover Forge-era files here: only what they use.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}

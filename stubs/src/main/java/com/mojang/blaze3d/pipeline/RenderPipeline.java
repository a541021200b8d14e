// Plain stand-in of Minecraft's RenderPipeline for running Easy Mob Spawn Control here: a name only, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}

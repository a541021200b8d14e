// Plain stand-in of Minecraft's SavedDataType for running Easy Mob Spawn Control here; the last argument stands for
// the game's DataFixTypes and is not used.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
}

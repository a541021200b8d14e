// Plain stand-in of DataFixerUpper's Codec for running Easy Mob Spawn Control here: encodes to and from NBT only.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** Saved data goes through here: encode to a tag when saving, decode when loading. */
public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public Tag encode(S value) {
                return self.encode(from.apply(value));
            }

            @Override
            public S decode(Tag tag) {
                return to.apply(self.decode(tag));
            }
        };
    }
}

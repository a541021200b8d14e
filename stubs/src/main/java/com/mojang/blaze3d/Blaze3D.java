// Plain stand-in of Minecraft's Blaze3D for running Easy Mob Spawn Control here: links are recorded, never opened.
package com.mojang.blaze3d;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Blaze3D {
    /** Every link the mod asked to open, in order (read by tests and the launcher). */
    public static final List<URI> OPENED_URIS = new ArrayList<>();

    public static void openUri(URI uri) {
        OPENED_URIS.add(uri);
    }
}

/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc). The real one loads native libraries that
 * cannot run on this JVM; this one renders nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/** The engine that media and players are made from. */
public class LibVLC {
    private boolean released;

    /**
     * Context and options are ignored here; the real LibVLC hands the options to its native
     * engine.
     */
    public LibVLC(Context context, List<String> options) {
    }

    /** A released engine plays nothing more. */
    public void release() {
        released = true;
    }

    boolean isReleased() {
        return released;
    }
}

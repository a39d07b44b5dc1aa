/*
 * Stand-in for libVLC's VLCEvent (org.videolan.libvlc). libVLC is a native renderer that cannot
 * run on this JVM; this keeps only the members the app uses.
 */
package org.videolan.libvlc;

/** An event from the player; type tells which. */
public abstract class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }

    /** Receives events of one kind. */
    public interface Listener<T extends VLCEvent> {
        void onEvent(T event);
    }
}

/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): a stream address bound to an engine.
 * Nothing is fetched or decoded.
 */
package org.videolan.libvlc;

import android.net.Uri;

/** One stream to play. */
public class Media {
    private final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }
}

/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc): the player's video output. It keeps the
 * view and window size it is given, says whether views are attached and tells its callbacks when
 * they are attached or detached; it draws nothing.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

/** Where the player would draw its video. */
public interface IVLCVout {
    void setVideoView(SurfaceView videoView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    void setWindowSize(int width, int height);

    /** Told when the output's surfaces come and go. */
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }
}

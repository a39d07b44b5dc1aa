/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc). It renders and decodes nothing, but
 * keeps a player's state and reports it as events on the main thread: play() reports Buffering
 * (100) once for each media and then Playing; pause() and stop() report Paused and Stopped; a
 * player without a usable engine or media reports EncounteredError. The time is what setTime set
 * plus the time spent playing; the length is 0, since nothing is decoded.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/** Plays one media at a time through a video output. */
public class MediaPlayer {
    private final LibVLC libVLC;
    private final VideoOutput vlcVout = new VideoOutput();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private Media media;
    private Media bufferedMedia;
    private boolean playing;
    private long time;
    private long playingSince;
    private String aspectRatio;
    private float scale;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public IVLCVout getVLCVout() {
        return vlcVout;
    }

    public void play() {
        if (playing) {
            return;
        }
        if (libVLC == null || libVLC.isReleased() || media == null) {
            post(new Event(Event.EncounteredError, 0));
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        if (bufferedMedia != media) {
            bufferedMedia = media;
            post(new Event(Event.Buffering, 100f));
        }
        post(new Event(Event.Playing, 0));
    }

    public void pause() {
        if (playing) {
            time = getTime();
            playing = false;
            post(new Event(Event.Paused, 0));
        }
    }

    public void stop() {
        boolean wasPlaying = playing;
        playing = false;
        time = 0;
        if (wasPlaying) {
            post(new Event(Event.Stopped, 0));
        }
    }

    public void release() {
        stop();
        listener = null;
        media = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Milliseconds played, counted on the uptime clock. */
    public long getTime() {
        return playing ? time + SystemClock.uptimeMillis() - playingSince : time;
    }

    /** A seek before the start goes to the start. */
    public void setTime(long time) {
        this.time = Math.max(0, time);
        playingSince = SystemClock.uptimeMillis();
    }

    /** Nothing is decoded, so no length is known. */
    public long getLength() {
        return 0;
    }

    /**
     * Aspect ratio and scale are only stored in this stub. In libVLC, setting them changes how the
     * video is drawn.
     */
    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    /** A state change of the player. */
    public static class Event extends VLCEvent {
        public static final int Buffering = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EncounteredError = 5;

        private final float buffering;

        Event(int type, float buffering) {
            super(type);
            this.buffering = buffering;
        }

        /** How full the buffer is, in percent. */
        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener extends VLCEvent.Listener<Event> {
    }

    /** Keeps the view and window size and tells the callbacks when views come and go. */
    private class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView videoView;
        private boolean attached;
        private int width;
        private int height;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void attachViews() {
            if (!attached && videoView != null) {
                attached = true;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onSurfacesCreated(this);
                }
            }
        }

        @Override
        public void detachViews() {
            if (attached) {
                attached = false;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onSurfacesDestroyed(this);
                }
            }
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        /**
         * The size is only kept here. libVLC uses the window size to fit the video it draws.
         */
        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

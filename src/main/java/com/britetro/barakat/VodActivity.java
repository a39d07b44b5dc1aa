/*
 * Plays one video stream with LibVLC on a SurfaceView and lays a popup control bar over it, with
 * play, pause and 20-second skip buttons, a seek bar and elapsed and total time labels. onCreate
 * builds the popup first and then reads the intent extras, builds the stream URI and starts the
 * player, so the widgets exist before playback code touches them. A handler task reposts itself
 * each second while the playing flag is set to refresh the seek bar and labels. A separate
 * countdown chain hides the popup about eight seconds after the last interaction, and taps on the
 * surface or Enter and D-pad center presses toggle it. Lifecycle callbacks pause playback and
 * detach or reattach the video views, and a connectivity receiver registered while resumed pauses
 * on network loss and resumes on return.
 */
package com.britetro.barakat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crash.FirebaseCrash;
import com.britetro.barakat.api.ApiUrls;
import com.britetro.barakat.image.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VodActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer = null;
    private LibVLC libVlc = null;
    /**
     * Carries the once-a-second progress task; startProgressUpdates assigns a new Handler on each
     * call.
     */
    private Handler progressHandler = new Handler();
    /**
     * Seconds left before the control popup hides itself; interactions reset it to 8 and the
     * hideRunnable chain counts it down.
     */
    int countdown = 8;
    /**
     * Starts true to match the popup that setupControlsBar shows 500 ms after setup;
     * toggleControls flips it.
     */
    private boolean controlsVisible = true;
    /**
     * Set only by this class's play and pause paths, not by player events; it gates the progress
     * task and lets the network receiver tell a user pause from a network pause.
     */
    private boolean playing = false;
    private Handler hideHandler = new Handler();
    /**
     * The current auto-hide tick; startAutoHide removes the previous one from hideHandler before
     * replacing it.
     */
    private Runnable hideRunnable;
    private Button playButton;
    private Button pauseButton;
    private Button rewindButton;
    private Button forwardButton;
    private SeekBar seekBar;
    private TextView timerStart;
    private TextView timerTotal;
    private TextView movieNameView;

    private Uri videoUri;

    private SurfaceView surfaceView;
    private FrameLayout playerSurfaceFrame;

    private Media media;
    private IVLCVout vlcVout;

    private ImageView backgroundImage;
    private PopupWindow controlsPopup;


    private String movieName;
    private String imageUrl;
    private String link;
    private String movie;

    private NetworkReceiver receiver;

    private SurfaceHolder surfaceHolder;

    /**
     * Builds LibVLC with OpenSL ES audio output, audio time stretching and verbose logging, but
     * only when ActivateActivity.isAllowed() returns true. It then creates a MediaPlayer for the
     * URI, binds its video output to surfaceView and starts playback at once.
     */
    private void startPlayer(Uri uri) {
        ArrayList<String> options = new ArrayList<String>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");
        if (ActivateActivity.isAllowed())
            libVlc = new LibVLC(this, options);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        // The holder callbacks do nothing; the video surface is bound through the IVLCVout set up
        // below.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });


        mediaPlayer = new MediaPlayer(libVlc);

        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {

            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        // Hold playback while buffering, resume once the buffer is full
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        if (event.getBuffering() >= 100.0) {
                            mediaPlayer.play();
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        mediaPlayer.stop();
                        Toast.makeText(VodActivity.this, "Play error！", Toast.LENGTH_LONG).show();
                        break;
                    // These event types need no handling here, because the playing flag is driven
                    // by the buttons instead.
                    case MediaPlayer.Event.Playing:
                    case MediaPlayer.Event.Paused:
                    case MediaPlayer.Event.Stopped:
                    default:
                        break;
                }
            }
        });

        media = new Media(libVlc, uri);
        mediaPlayer.setMedia(media);
        vlcVout = mediaPlayer.getVLCVout();
        vlcVout.setVideoView(surfaceView);
        vlcVout.attachViews();
        // Sizes the video output to the window's decor view, forces a 16:9 aspect ratio and passes
        // scale 0, LibVLC's automatic scaling.
        vlcVout.addCallback(new IVLCVout.Callback() {
            @Override
            public void onSurfacesCreated(IVLCVout vlcVout) {

                int width = getWindow().getDecorView().getWidth();
                int height = getWindow().getDecorView().getHeight();
                // The product is 0 when either side is 0, as for a 0x1080 view, and sizing is
                // skipped; for 1920x1080 it goes ahead.
                if (width * height == 0)
                    return;

                mediaPlayer.getVLCVout().setWindowSize(width, height);
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
            }

            @Override
            public void onSurfacesDestroyed(IVLCVout vlcVout) {

            }
        });
        // Playback starts before the surfaces report creation; onSurfacesCreated fixes the size
        // once they do.
        mediaPlayer.play();
    }

    /**
     * Binds the video surface and its frame, keeps the screen on through the window flag and
     * builds the popup control bar.
     */
    private void initViews() {
        surfaceView = findViewById(R.id.surface);
        playerSurfaceFrame = findViewById(R.id.player_surface_frame);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupControlsBar();
    }

    private void setupClickListeners() {
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
    }

    /**
     * Shows the control popup anchored to the bottom of the player frame; any exception from
     * showing it is reported to Firebase Crash instead of being thrown.
     */
    private void showPopup() {
        try {
            controlsPopup.showAtLocation(playerSurfaceFrame, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }


    /**
     * Each extra is read only when present, so a missing key leaves the field's earlier value,
     * which is null on first creation. It then builds the stream URI from movie and link through
     * ApiUrls.buildStreamUrl, starts the player, wires the surface click and seek bar, and starts
     * the progress task. movieName is filled after setupControlsBar has already set the title,
     * which is why the popup's delayed task sets the title again.
     */
    private void readIntentExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("name")) {
            movieName = extras.getString("name", movieName);
        }
        if (extras != null && extras.containsKey("image")) {
            imageUrl = extras.getString("image", imageUrl);
        }
        if (extras != null && extras.containsKey("link")) {
            link = extras.getString("link", link);
        }
        if (extras != null && extras.containsKey("movie")) {
            movie = extras.getString("movie", movie);
        }

        videoUri = Uri.parse(ApiUrls.buildStreamUrl(movie, link));
        startPlayer(videoUri);
        setupClickListeners();
        setupSeekBar();
        // Set before startProgressUpdates because its task only reposts itself while playing is
        // true.
        playing = true;
        startProgressUpdates();
    }

    /**
     * The receiver is kept in a field so onPause can unregister the same instance it registered.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        this.registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        // Must come first: readIntentExtras starts the player and configures the seek bar that
        // setupControlsBar creates.
        initViews();
        readIntentExtras();
    }


    private void showControls() {
        showPopup();
    }

    private void hidePopup() {
        controlsPopup.dismiss();
    }

    /**
     * Counts down one second and posts the current hideRunnable again one second later on the
     * uptime clock. With countdown at 3, three ticks bring it to 0 and the next run hides the
     * controls.
     */
    private void tickCountdown() {
        countdown--;
        hideHandler.postAtTime(hideRunnable, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * With countdown at 8, the first tick runs at once and drops it to 7. Ticks follow each
     * second, and the hide happens about 8 s later. The earlier chain's tick is removed first, so
     * only one chain decrements the countdown.
     */
    private void startAutoHide() {
        countdown = 8;
        hideHandler.removeCallbacks(hideRunnable);

        // Ticks once per second and hides the controls when the countdown runs out
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the countdown is spent, the controls are hidden only if still shown, and
                // the chain ends because nothing reposts it.
                if (countdown < 1) {
                    if (controlsVisible)
                        toggleControls();
                } else {
                    tickCountdown();
                }
            }
        };

        hideRunnable.run();
    }

    /**
     * Resets the seek bar to the media length and posts a task that runs each second while
     * mediaPlayer exists and playing is true, formatting length and current time as hh.mm.ss and
     * moving the seek bar. When playing turns false the task stops reposting, so the play button,
     * the skip buttons and toggleControls call this again to restart it.
     */
    private void startProgressUpdates() {

        try {
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax((int) mediaPlayer.getLength());
            progressHandler = new Handler();
            progressHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mediaPlayer != null && playing) {


                        // For a length of 3,725,000 ms: toHours gives 1; toMinutes gives 62, minus
                        // 60 leaves 2; toSeconds gives 3725, minus 3720 leaves 5; the label reads
                        // 01.02.05.
                        String totalTime = String.format("%02d.%02d.%02d",
                                TimeUnit.MILLISECONDS.toHours(mediaPlayer.getLength()),
                                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getLength()) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaPlayer.getLength())),
                                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getLength()) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getLength())));


                        String currentTime = String.format("%02d.%02d.%02d",
                                TimeUnit.MILLISECONDS.toHours(mediaPlayer.getTime()),
                                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getTime()) -
                                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mediaPlayer.getTime())),
                                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getTime()) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getTime())));
                        seekBar.setMax(0);
                        seekBar.setMax((int) mediaPlayer.getLength());
                        // Length and time are cast from milliseconds to int, so the bar's units
                        // are milliseconds and match what onProgressChanged passes to setTime.
                        seekBar.setProgress((int) mediaPlayer.getTime());
                        timerStart.setText(currentTime);
                        timerTotal.setText(totalTime);
                        progressHandler.postDelayed(this, 1000);
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser)
                mediaPlayer.setTime(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Only drags by the user seek the player to the chosen millisecond; updates made by the
     * progress task report fromUser false and are ignored, so they never seek.
     */
    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                mediaPlayer.setTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        int duration = (int) mediaPlayer.getLength();
        int progress = (int) mediaPlayer.getTime();

        seekBar.setMax(duration);
        seekBar.setProgress(progress);
    }

    /**
     * Hiding just dismisses the popup and clears the flag. Showing moves focus to pause or play
     * according to the playing flag, restarts the progress task, shows the popup and starts a
     * fresh auto-hide chain.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hidePopup();

            controlsVisible = false;
        } else {
            controlsVisible = true;
            if (playing) {
                pauseButton.requestFocus();
            } else {
                playButton.requestFocus();
            }
            startProgressUpdates();
            countdown = 8;
            showControls();
            startAutoHide();
        }
    }

    /**
     * Inflates the control layout into a full-screen popup and binds its widgets to fields, so it
     * must run before any code uses seekBar, the buttons or the timer labels. The popup is not
     * shown here; a task posted 500 ms later shows it, starts progress and auto-hide, and loads
     * the background image.
     */
    protected void setupControlsBar() {
        View view = getLayoutInflater().inflate(R.layout.controls_bar, null, false);
        // The final true makes the popup focusable, so its buttons can take D-pad focus.
        controlsPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        controlsPopup.setAnimationStyle(R.style.AnimationFade);
        playButton = view.findViewById(R.id.play_button);
        pauseButton = view.findViewById(R.id.pause_button);
        forwardButton = view.findViewById(R.id.forward_button);
        rewindButton = view.findViewById(R.id.rewind_button);
        movieNameView = view.findViewById(R.id.md_movie_name);
        seekBar = view.findViewById(R.id.seekBar);
        timerStart = view.findViewById(R.id.timer_start);
        timerTotal = view.findViewById(R.id.timer_total);
        backgroundImage = view.findViewById(R.id.imageBackground);
        movieNameView.setText(movieName);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps 20,000 ms ahead, for example from 60,000 to 80,000, then refreshes the
                // progress display and restarts the eight-second hide countdown.
                mediaPlayer.setTime(mediaPlayer.getTime() + (20 * 1000));
                startProgressUpdates();
                countdown = 8;
                startAutoHide();
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Goes back 20,000 ms; from 5,000 this passes -15,000 to setTime. Any
                    // exception is reported to Firebase Crash rather than thrown.
                    mediaPlayer.setTime(mediaPlayer.getTime() - (20 * 1000));
                    startProgressUpdates();
                    countdown = 8;
                    startAutoHide();
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play and pause swap which button is visible and move focus to the one shown, so
                // one D-pad position keeps toggling playback.
                mediaPlayer.play();
                playing = true;
                startProgressUpdates();
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.requestFocus();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress task is not restarted here; the running one stops reposting on its
                // next tick because playing is now false.
                mediaPlayer.pause();
                playing = false;
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.requestFocus();
            }
        });


        // By the time this delayed task runs, onCreate has finished readIntentExtras, so movieName
        // and imageUrl hold the extras' values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startProgressUpdates();
                countdown = 8;
                startAutoHide();
                pauseButton.requestFocus();
                showPopup();
                movieNameView.setText(movieName);
                // Glide loads imageUrl center-cropped at high priority, caches both source and
                // transformed image on disk, and shows the app logo while loading or on failure.
                RequestOptions options = new RequestOptions().centerCrop()
                        .placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);


                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .apply(options)
                        .into(backgroundImage);
            }
        }, 500);
    }


    /**
     * Only key-down events toggle, so one press and its release toggle the popup once; every event
     * is still passed to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                toggleControls();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onResume and unregistered in onPause, so it is null here
        // after a pause or before the first resume.
        if (receiver != null)
            unregisterReceiver(receiver);
        // Cleared first so that any pending progress tick stops reposting instead of reading the
        // released player.
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            vlcVout.detachViews();
            libVlc.release();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again, so no broadcast starts playback while away.
        unregisterReceiver(receiver);
        receiver = null;
        // Views are detached only when the player was playing; a paused player keeps its views,
        // which onResume checks with areViewsAttached.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            vlcVout.detachViews();
        }
    }

    /**
     * onStop detaches the views every time, so coming back from stopped attaches them again before
     * onResume runs.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        vlcVout.setVideoView(surfaceView);
        vlcVout.attachViews();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered while the activity is resumed and unregistered in onPause.
        if (receiver == null) {
            registerNetworkReceiver();
        }

        // This re-attaches the views that onPause detached when no onRestart came between.
        if (!vlcVout.areViewsAttached()) {
            vlcVout.setVideoView(surfaceView);
            vlcVout.attachViews();
        }
        // Play is called on every resume, including the first, which follows the playback that
        // startPlayer already began.
        mediaPlayer.play();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing keeps the position, so onResume continues where the user left.
        mediaPlayer.pause();
        mediaPlayer.getVLCVout().detachViews();
    }

    // Pauses playback when the connection drops and resumes it when it returns
    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (!isConnected) {
                // On loss only an actively playing player is paused; playing stays true, so the
                // reconnect branch resumes it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } else {

                // The playing flag keeps a pause the user made.
                if (playing && !mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }

            }
        }
    }
}

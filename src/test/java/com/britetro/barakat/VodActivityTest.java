/*
 * Exercises the movie player screen, started with a title, poster URL, file link and stream type
 * in its intent. The tests follow the controls popup as it appears, hides and reacts to buttons.
 * They also check the time labels, network loss and return, leaving and coming back, and the
 * unactivated case. The popup and the player are read from private fields.
 */
package com.britetro.barakat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britetro.barakat.api.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private VodActivity activity;
    private ActivityController<VodActivity> controller;

    private VodActivity start() {
        // The link and type combine into the stream address: type movie and link 42.mp4 give the
        // base URL followed by movie/42.mp4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodActivity.class)
                .putExtra("name", "The Movie")
                .putExtra("image", ApiUrls.getBaseUrl() + "poster.png")
                .putExtra("link", "42.mp4")
                .putExtra("movie", "movie");
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Before
    public void setUp() {
        // The activation flag is static and would carry over between tests, so each starts
        // activated.
        LiveActivityTest.answerActivation(true);
    }

    private PopupWindow popup() {
        return ReflectionHelpers.getField(activity, "controlsPopup");
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private String text(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheMovieWithControlsThatShowHideAndToggle() {
        start();
        assertEquals(ApiUrls.buildStreamUrl("movie", "42.mp4"), ReflectionHelpers.getField(activity, "videoUri").toString());
        assertTrue(player().isPlaying());
        assertFalse(popup().isShowing());
        // The controls appear half a second after start, not at once, and show the title from the
        // intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(popup().isShowing());
        assertEquals("The Movie", text(R.id.md_movie_name));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A button press restarts the hide timer: seven seconds after it, nine and a half after
        // start, the popup is still up, and nine seconds later it is gone.
        popup().getContentView().findViewById(R.id.forward_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(popup().isShowing());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(popup().isShowing());
        // ENTER brings the controls back and a click on the video surface hides them again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(popup().isShowing());
        activity.findViewById(R.id.surface).performClick();
        assertFalse(popup().isShowing());

        // Back stops playback before the screen finishes.
        activity.onBackPressed();
        assertFalse(player().isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsPauseSeekAndShowTimersAsHoursMinutesSeconds() {
        start();
        // At 5.5 s the elapsed label reads 00.00.05, whole seconds only, and the total reads zero.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00.00.05", text(R.id.timer_start));
        assertEquals("00.00.00", text(R.id.timer_total));

        View content = popup().getContentView();
        // Forward adds 20 seconds, 5 to 25; pause swaps the pause button for the play button.
        content.findViewById(R.id.forward_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("00.00.25", text(R.id.timer_start));
        content.findViewById(R.id.pause_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, content.findViewById(R.id.play_button).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.pause_button).getVisibility());
        content.findViewById(R.id.play_button).performClick();
        // 3720 more seconds give 25 + 3720 = 3745 s, which is 1 h 2 min 25 s and prints as
        // 01.02.25; rewind takes 20 s back to 01.02.05.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3720));
        assertTrue(player().isPlaying());
        assertEquals("01.02.25", text(R.id.timer_start));
        content.findViewById(R.id.rewind_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("01.02.05", text(R.id.timer_start));
    }

    @Test
    public void networkLossPausesAndReturnResumes() {
        start();
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        LiveActivityTest.setNetwork(null);
        assertFalse(player().isPlaying());
        LiveActivityTest.setNetwork(network);
        assertTrue(player().isPlaying());

        // A user pause holds through a network drop and return: the player stays paused.
        popup().getContentView().findViewById(R.id.pause_button).performClick();
        LiveActivityTest.setNetwork(null);
        LiveActivityTest.setNetwork(network);
        assertFalse(player().isPlaying());
    }

    @Test
    public void leavingAndReturningKeepsThePositionAndTheVideoSurface() {
        start();
        // After five seconds of play, pausing and resuming must reattach the video views.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().resume();
        assertTrue(player().getVLCVout().areViewsAttached());

        controller.pause().stop();
        // While stopped, a network broadcast must not start playback; restarting then resumes at
        // or after the 5000 ms reached before.
        LiveActivityTest.setNetwork(((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        assertFalse(player().isPlaying());
        controller.restart().resume();
        assertTrue(player().isPlaying());
        assertTrue(player().getTime() >= 5000);
    }

    @Test
    public void unactivatedPlayerSaysPlayError() {
        // With the flag refused, the screen shows the play-error toast and never starts playing.
        LiveActivityTest.answerActivation(false);
        start();
        assertEquals("Play error！", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
    }
}

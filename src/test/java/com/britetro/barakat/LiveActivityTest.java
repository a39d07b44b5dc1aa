/*
 * Drives the live TV screen from the test thread. setUp builds an empty favourites group, News
 * with three channels and Sport with two, marks the app activated and starts the screen. Keys,
 * touches, list callbacks and network broadcasts are then fed in. Results are read from views and
 * from private fields taken by reflection. The main looper is idled after input, so posted work
 * such as the overlay and the digit timer runs under the test's control.
 */
package com.britetro.barakat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britetro.barakat.api.ApiUrls;
import com.britetro.barakat.api.AppConfig;
import com.britetro.barakat.model.Category;
import com.britetro.barakat.model.Section;
import com.britetro.barakat.model.SessionInfo;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private LiveActivity activity;
    private ActivityController<LiveActivity> controller;

    /** Marks the activation as the licence server's answer would, then builds the live screen. */
    static void answerActivation(boolean accepted) {
        // A fresh ActivateActivity is set up only to reach its answer handler, which writes the
        // static flag every later player reads and shows the matching toast.
        Robolectric.buildActivity(ActivateActivity.class).setup().get().onActivationAnswer(accepted);
    }

    /**
     * For prefix news and count 2 this gives channels named news 1 and news 2, with stream ids
     * news1 and news2.
     */
    private static List<Section> channels(String prefix, int count) {
        List<Section> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new Section(prefix + " " + i, prefix + i, ApiUrls.getBaseUrl() + "logo/" + prefix + i,
                    ApiUrls.getBaseUrl() + "icon/" + prefix + i));
        }
        return list;
    }

    @Before
    public void setUp() {
        // Every static the screen reads is replaced here, since statics outlive a single test;
        // LiveActivity runs only for menu entry 1.
        AppConfig.selectedIndex = 1;
        AppConfig.sessionInfo = new SessionInfo();
        AppConfig.liveCategories = new ArrayList<>(Arrays.asList(
                new Category("FAVOURITE", "0", new ArrayList<Section>()),
                new Category("News", "News", channels("news", 3)),
                new Category("Sport", "Sport", channels("sport", 2))));
        answerActivation(true);
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        activity = controller.get();
        // Runs the work the screen posted while starting, so playback and the lists are ready
        // before any test step.
        shadowOf(getMainLooper()).idle();
    }

    private <T> T field(String name) {
        // Reads a private field of the screen by name through reflection.
        return ReflectionHelpers.getField(activity, name);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly rather than dispatching, so only the screen's own key handling
        // runs; the idle then runs what it posted.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(getMainLooper()).idle();
    }

    private String playingUrl() {
        return field("streamUri").toString();
    }

    private ListView channelList() {
        return (ListView) view(R.id.chn_list);
    }

    @Test
    public void playsFirstChannelOfCategoryOneAndFillsTheLists() {
        // Category 1 is News, so its first channel, stream id news1, plays; its row shows number 1
        // and no favourite mark.
        assertEquals(ApiUrls.buildStreamUrl("live", "news1"), playingUrl());
        assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());
        assertEquals(3, ((ListView) view(R.id.chn_group_list)).getAdapter().getCount());
        ListView list = channelList();
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.chnl_num)).getText().toString());
        assertEquals("news 1", ((TextView) row.findViewById(R.id.chnl_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.chnl_fav).getVisibility());
    }

    @Test
    public void upAndDownWrapAroundAndShowTheInfoOverlay() {
        // DOWN steps back and UP forward, both wrapping: from index 0 DOWN goes to 2 (news3), UP
        // from 2 wraps to 0 (news1), and CHANNEL_UP from 0 goes to 1 (news2).
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(ApiUrls.buildStreamUrl("live", "news3"), playingUrl());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(ApiUrls.buildStreamUrl("live", "news1"), playingUrl());
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(ApiUrls.buildStreamUrl("live", "news2"), playingUrl());

        // The overlay is up one second after the change with number, name and category, and gone
        // five seconds later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(R.id.channelDetails).getVisibility());
        assertEquals("2.", text(R.id.channelNumber));
        assertEquals("news 2", text(R.id.channelName));
        assertEquals("News", text(R.id.channelGroup));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, view(R.id.channelDetails).getVisibility());

        // Opening the menu, showing the groups and selecting the empty favourites group must not
        // move playback: after a tap closes the menu, UP still steps within News from news2 to
        // news3.
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        ListView groups = (ListView) view(R.id.chn_group_list);
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 0, 0);
        touch(100, 100, 10);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(ApiUrls.buildStreamUrl("live", "news3"), playingUrl());

        ListView list = channelList();
        // Favourites a channel, plays a row from the favourites group, then toggles it again with
        // the menu open; after BACK, an UP followed by a DOWN must land on news1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 0, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        key(KeyEvent.KEYCODE_ENTER);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(ApiUrls.buildStreamUrl("live", "news1"), playingUrl());
    }

    @Test
    public void typedDigitsChangeChannelAfterIdleOrSayNoData() {
        // A digit shows at once in the entry box; the channel switches after more than three and
        // at most four idle seconds, and the box then hides.
        key(KeyEvent.KEYCODE_3);
        assertEquals(View.VISIBLE, view(R.id.input_key).getVisibility());
        assertEquals("3", text(R.id.input_key));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ApiUrls.buildStreamUrl("live", "news1"), playingUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.buildStreamUrl("live", "news3"), playingUrl());
        assertEquals(View.GONE, view(R.id.input_key).getVisibility());

        // Each digit restarts the idle wait: 0, then 2 two seconds later, reads as 02, and news2
        // plays four seconds after the last digit.
        key(KeyEvent.KEYCODE_0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        key(KeyEvent.KEYCODE_2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ApiUrls.buildStreamUrl("live", "news3"), playingUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.buildStreamUrl("live", "news2"), playingUrl());

        // 15 exceeds the three channels, so the box says so at once, playback stays on news2 and
        // no idle check is left pending.
        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_5);
        assertEquals("No exist data", text(R.id.input_key));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ApiUrls.buildStreamUrl("live", "news2"), playingUrl());
        assertFalse(((Handler) field("handler")).hasCallbacks((Runnable) field("idleChecker")));
        for (int i = 0; i < 11; i++) {
            key(KeyEvent.KEYCODE_9);
        }
        assertEquals("No exist data", text(R.id.input_key));
    }

    @Test
    public void digitZeroIsOutOfRangeAndClearsTheEntry() {
        // A lone 0 matches no channel: the entry clears within five seconds and news1 keeps
        // playing.
        key(KeyEvent.KEYCODE_0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, view(R.id.input_key).getVisibility());
        assertEquals(ApiUrls.buildStreamUrl("live", "news1"), playingUrl());
    }

    @Test
    public void clickInTheChannelListPlaysItAndClosesTheMenu() {
        // With the menu open, clicking row 2 plays news3, closes the menu and keeps the overlay's
        // category as News.
        key(KeyEvent.KEYCODE_ENTER);
        ListView list = channelList();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertEquals(ApiUrls.buildStreamUrl("live", "news3"), playingUrl());
        assertEquals(View.GONE, view(R.id.menu_layout).getVisibility());
        assertEquals("News", text(R.id.channelGroup));

        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        ListView groups = (ListView) view(R.id.chn_group_list);
        // Clicking a group, unlike only selecting it, hides the group list and loads its channels,
        // so row 1 is then sport2.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 0);
        assertEquals(View.GONE, groups.getVisibility());
        assertEquals("sport 1", ((Section) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(ApiUrls.buildStreamUrl("live", "sport2"), playingUrl());
    }

    @Test
    public void menuKeysBrowseCategoriesAndBackRestoresThenFinishes() {
        // ENTER opens the menu and LEFT toggles the group list; selecting group 2 loads Sport into
        // the channel list without playing it.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, view(R.id.menu_layout).getVisibility());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        ListView groups = (ListView) view(R.id.chn_group_list);
        assertEquals(View.VISIBLE, groups.getVisibility());
        groups.getOnItemSelectedListener().onItemSelected(groups, null, 2, 0);
        assertEquals("sport 1", ((Section) channelList().getAdapter().getItem(0)).getName());
        assertEquals(2, channelList().getAdapter().getCount());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.GONE, groups.getVisibility());

        // The first BACK closes the menu and puts the playing category's channels back; the second
        // stops playback and finishes the screen.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, view(R.id.menu_layout).getVisibility());
        assertEquals("news 1", ((Section) channelList().getAdapter().getItem(0)).getName());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(((MediaPlayer) field("mediaPlayer")).isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * Synthesises a one-finger gesture at y 100: down at fromX, a move halfway, and up at toX
     * after millis. For example, 100 to 100 in 10 ms is a tap and 100 to 500 in 100 ms a rightward
     * fling.
     */
    private void touch(float fromX, float toX, long millis) {
        long down = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void tapAndFlingsDoWhatTheKeysDo() {
        // A tap toggles the menu like ENTER, a rightward fling shows the group list like LEFT, and
        // a leftward fling hides it.
        touch(100, 100, 10);
        assertEquals(View.VISIBLE, view(R.id.menu_layout).getVisibility());
        touch(100, 500, 100);
        assertEquals(View.VISIBLE, view(R.id.chn_group_list).getVisibility());
        touch(500, 100, 100);
        assertEquals(View.GONE, view(R.id.chn_group_list).getVisibility());
        touch(100, 100, 10);
        assertEquals(View.GONE, view(R.id.menu_layout).getVisibility());
    }

    @Test
    public void longPressTogglesFavouriteAndTheFavouritesGroupListsThem() {
        ListView list = channelList();
        Section second = (Section) list.getAdapter().getItem(1);
        // The long-click handler returns true, consuming the click; the channel becomes a
        // favourite and its row shows the mark.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        assertTrue(AppConfig.sessionInfo.isFavourite(second));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chnl_fav).getVisibility());

        // The favourites group lists that same Section object, and a long press there removes it
        // and empties the list.
        activity.selectGroup(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(second, list.getAdapter().getItem(0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertFalse(AppConfig.sessionInfo.isFavourite(second));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Sets the active network (null: none) and broadcasts the change. */
    static void setNetwork(NetworkInfo network) {
        // Swaps the shadow's active network, broadcasts the change and idles, so receivers have
        // run before the caller checks.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void networkLossPausesAndReturnResumes() {
        MediaPlayer player = field("mediaPlayer");
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        assertFalse(player.isPlaying());
        setNetwork(network);
        assertTrue(player.isPlaying());

        // Pausing and resuming must reattach the video views; once stopped, a returning network
        // must not restart playback.
        controller.pause().resume();
        assertTrue(player.getVLCVout().areViewsAttached());
        controller.pause().stop();
        setNetwork(network);
        assertFalse(player.isPlaying());
    }

    @Test
    public void bufferingEndsWithSpinnerHiddenAndNeitherAnUnactivatedPlayerNorNoCategoryCrashes() {
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());

        // Without activation a new screen shows the play-error toast and does not play.
        answerActivation(false);
        activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Play error！", ShadowToast.getTextOfLatestToast());
        assertFalse(((MediaPlayer) field("mediaPlayer")).isPlaying());

        answerActivation(true);
        // With only the empty favourites group left there is nothing to play: the screen creates
        // no player and finishes, and the run through stop and restart must not throw.
        AppConfig.liveCategories.subList(1, 3).clear();
        activity = Robolectric.buildActivity(LiveActivity.class).setup().pause().stop().restart().resume().get();
        assertNull(field("mediaPlayer"));
        assertTrue(activity.isFinishing());
    }
}

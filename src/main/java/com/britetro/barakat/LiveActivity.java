/*
 * Plays live streams with LibVLC on a full-screen SurfaceView and lets the user change channel
 * with D-pad and channel keys, typed channel numbers, touch gestures and an overlay menu of
 * categories and channels. onCreate finds the views, then loadData starts the first channel of
 * category 1 through playUri, which builds the player once; later changes go through playChannel,
 * which swaps the Media on that same player. The fields channels, channelIndex,
 * selectedGroupPosition and highlightedGroup tie the lists, keys and info banner together:
 * browsing a group refills channels, while selectedGroupPosition changes only on clicks in the
 * lists. Lifecycle methods pause, stop, detach and reattach the video output, and a connectivity
 * receiver, registered only between onResume and onPause, pauses or resumes playback as the
 * network comes and goes.
 */
package com.britetro.barakat;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crash.FirebaseCrash;
import com.britetro.barakat.adapter.CategoryAdapter;
import com.britetro.barakat.adapter.ChannelAdapter;
import com.britetro.barakat.api.ApiUrls;
import com.britetro.barakat.api.AppConfig;
import com.britetro.barakat.image.NetworkUtils;
import com.britetro.barakat.model.Category;
import com.britetro.barakat.model.Section;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class LiveActivity extends AppCompatActivity {

    private static final String TAG = LiveActivity.class.getName();

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in playUri only when ActivateActivity.isAllowed() returns true; the MediaPlayer and
     * every Media are built on it.
     */
    private LibVLC libVlc = null;
    /**
     * Set in playUri once the player is built and stays null if loading failed before that point,
     * which is why lifecycle methods and onBackPressed test it before touching playback.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Video output of mediaPlayer; its views are detached and reattached around each media swap,
     * pause and stop.
     */
    private IVLCVout vlcOutput;
    /**
     * The media currently set on mediaPlayer, replaced by playChannel on every channel change.
     */
    private Media media;
    /**
     * Stream URL built from AppConfig.liveType and a channel's description.
     */
    private Uri streamUri;
    // views
    private ProgressBar loadingBar;
    /**
     * Its visibility is the one test for whether the menu is open, and that decides how keys, Back
     * and taps behave.
     */
    private LinearLayout menuLayout;
    /**
     * Channel banner, shown for a few seconds by showChannelInfo and hidden whenever the menu
     * opens.
     */
    private LinearLayout channelDetailsLayout;
    private ListView groupListView, channelListView;
    /**
     * Channels of the group shown in the channel list. It is refilled in place with clear and
     * addAll, never reassigned, so every holder of this list object sees the new contents;
     * channelIndex, number entry and the key handlers all index into it.
     */
    private List<Section> channels = new ArrayList<>();
    /**
     * Group whose channels were last loaded into channels, by setupLists or selectGroup.
     */
    private Category currentGroup;
    /**
     * The committed group: its id labels the banner, and Back or a tap restores it when the menu
     * closes. Starts at 1 to match the category played first.
     */
    private int selectedGroupPosition = 1;
    /**
     * Position in channels of the channel playing. After a group is only browsed, channels holds
     * that group, so this index is read against whichever list was loaded last.
     */
    private int channelIndex = 0;
    //  info views
    private TextView channelNameView, groupNameView, channelNumberView, numberInputView;
    //  image background
    private ImageView backgroundImage;

    private ChannelAdapter channelAdapter;

    private CategoryAdapter groupAdapter;

    private List<Category> groups = new ArrayList<>();
    private ConnectivityReceiver connectivityReceiver;
    private GestureDetector gestureDetector;

    private Runnable idleChecker;
    /**
     * Counts the digit checker's runs since the last digit; commitDigitInput resets it to 0.
     */
    int idleSeconds;
    /**
     * Digits typed so far. Cleared by playChannel, or when the number is past the last channel.
     */
    private String digitBuffer = "";

    /**
     * Carries the digit checker, so removeCallbacks can cancel a run still pending.
     */
    private Handler handler = new Handler();
    /**
     * Index chosen by number entry, copied into channelIndex when it is committed.
     */
    private int pendingChannel = 0;
    /**
     * The group most recently highlighted in the list. It becomes selectedGroupPosition only when
     * a channel is clicked, so browsing alone does not change the committed group. Starts at 1,
     * the category the channel list opens on.
     */
    private int highlightedGroup = 1;

    /* Play stream */
    private void playUri(Uri uri) {
        try {
            // LibVLC options: OpenSL ES audio output, audio time stretching, and the most verbose
            // log level.
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            if (ActivateActivity.isAllowed()) {
                libVlc = new LibVLC(this, options);
            }

            // The holder callback does nothing; the screen is kept on while this surface is shown.
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // Built on libVlc, so it depends on the LibVLC created above.
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.stop();
            // Player events drive the loading spinner: buffering holds playback back until the
            // buffer is full, and an error stops playback and shows a toast.
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    handleEvent(event);
                }

                public void handleEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        // Trace: a Buffering event at 40% pauses a playing player and shows the
                        // spinner; the event at 100% hides it and calls play. So playback resumes
                        // only on a full buffer.
                        case MediaPlayer.Event.Buffering:
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            if (event.getBuffering() >= 100.0) {
                                hideLoading();
                                Log.i(TAG, "onEvent: buffer success...");
                                mediaPlayer.play();
                            } else {
                                showLoading();
                            }
                            break;
                        case MediaPlayer.Event.Playing:
                            Log.i(TAG, "onEvent: playing...");
                            break;
                        // Stops playback and clears the spinner; nothing retries, so the user must
                        // pick a channel again.
                        case MediaPlayer.Event.EncounteredError:
                            Log.i(TAG, "onEvent: error...");
                            mediaPlayer.stop();
                            hideLoading();
                            Toast.makeText(LiveActivity.this, "Play error！", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Media and the attached view must be set before play at the end; the callback added
            // after attach sizes the video once VLC's surfaces exist.
            media = new Media(libVlc, uri);
            mediaPlayer.setMedia(media);
            vlcOutput = mediaPlayer.getVLCVout();
            vlcOutput.setVideoView(surfaceView);
            vlcOutput.attachViews();
            vlcOutput.addCallback(new IVLCVout.Callback() {
                @Override
                public void onSurfacesCreated(IVLCVout ivlcVout) {

                    int width = getWindow().getDecorView().getWidth();
                    int height = getWindow().getDecorView().getHeight();
                    // A zero width or height means the decor view is not laid out yet; the window
                    // size is then left unset.
                    if (width * height == 0) {
                        Log.e(TAG, "Invalid surface size");
                        return;
                    }
                    // The window size is the whole decor view, so the video covers the screen;
                    // scale 0 asks VLC to fit the picture to that window.
                    mediaPlayer.getVLCVout().setWindowSize(width, height);
                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setScale(0);
                }

                @Override
                public void onSurfacesDestroyed(IVLCVout ivlcVout) {

                }
            });
            mediaPlayer.play();
        } catch (Exception e) {
            // Any failure while building the player is reported, not rethrown, so the activity
            // stays open; onResume returns early when mediaPlayer was never built.
            FirebaseCrash.report(e);
        }

    }

    /* Start Channel */
    private void playChannel(Section channel) {
        try {
            // Same steps as playUri's end on the existing player: build the URL, detach, set the
            // new Media, reattach, play. Any exception here is ignored and not reported.
            streamUri = Uri.parse(ApiUrls.buildStreamUrl(AppConfig.liveType,channel.getDescription()));
            vlcOutput.detachViews();
            media = new Media(libVlc, streamUri);
            mediaPlayer.setMedia(media);
            vlcOutput.setVideoView(surfaceView);
            vlcOutput.attachViews();
            mediaPlayer.play();
            // Clearing the digits also ends the number-entry countdown, which reposts only while
            // digits are waiting.
            digitBuffer = "";
        } catch (Exception e) {
        }
    }

    /**
     * Decides whether keys, Back and taps act on playback or on the menu.
     */
    private boolean isMenuVisible() {
        return menuLayout.getVisibility() == LinearLayout.VISIBLE;
    }


    /**
     * Must run before loadData, which plays into surfaceView and fills the list views.
     */
    private void initViews() {
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        loadingBar = this.findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        channelNameView = this.findViewById(R.id.channelName);
        channelNumberView = this.findViewById(R.id.channelNumber);
        groupNameView = this.findViewById(R.id.channelGroup);
        channelDetailsLayout = this.findViewById(R.id.channelDetails);
        menuLayout = this.findViewById(R.id.menu_layout);
        numberInputView = this.findViewById(R.id.input_key);
        channelListView = this.findViewById(R.id.chn_list);
        if (AppConfig.selectedIndex != 1) {
            finish();
        }
        groupListView = this.findViewById(R.id.chn_group_list);
        backgroundImage = this.findViewById(R.id.imageBackground);
    }

    private void loadData() {

        // Plays channel channelIndex (0 at start) of category 1. With fewer than two categories or
        // an empty category, an exception is thrown, reported, and the activity finishes.
        try {
            // The list is shared with AppConfig, not copied, so changes made through either
            // reference are seen by both.
            groups = AppConfig.liveCategories;

            // Made before the lines that can throw, so onTouchEvent has a detector even when
            // loading fails.
            gestureDetector = new GestureDetector(this, new TouchGestureListener());
            currentGroup = groups.get(1);
            streamUri = Uri.parse(ApiUrls.buildStreamUrl(AppConfig.liveType,currentGroup.getChannels().get(channelIndex).getDescription()));
            // playUri starts before setupLists, which then loads category 1 into the channel list
            // to match what plays.
            playUri(streamUri);
            setupLists();
        } catch (Exception e) {
            FirebaseCrash.report(e);
            finish();
        }
    }

    /**
     * Called from onResume while the field is null. onPause unregisters the receiver and clears
     * the field.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Restarts the commit timer after each digit. The previous checker is removed, and the new one
     * runs at once with idleSeconds 0, then reposts itself every second while digits are waiting.
     * It commits only once idleSeconds exceeds 3, which is about four seconds after the digit when
     * nothing else intervenes.
     */
    private void commitDigitInput() {
        idleSeconds = 0;
        // Cancels a checker still pending from an earlier digit, so only one countdown runs at a
        // time.
        handler.removeCallbacks(idleChecker);
        idleChecker = new Runnable() {
            @Override
            public void run() {
                // Example: typing "0" then "5" gives "05", parsed as 5, so index 4; "0" alone
                // gives -1, which passed the key handler's check but fails the range check below.
                if (idleSeconds > 3 && !digitBuffer.isEmpty()) {
                    int selected = Integer.parseInt(digitBuffer) - 1;
                        // Checked again because channels may have been refilled by a group change
                        // while the countdown ran.
                        if(selected >= 0 && selected < channels.size()) {
                            numberInputView.setVisibility(View.GONE);
                            pendingChannel = selected;
                            channelIndex = pendingChannel;
                            // playChannel clears digitBuffer, so the next check finds it empty and
                            // the chain stops.
                            playChannel(channels.get(pendingChannel));
                            showChannelInfo(pendingChannel);
                        }else{
                            // Out of range: the entry is dropped and hidden, and the current
                            // channel keeps playing.
                            digitBuffer = "";
                            numberInputView.setVisibility(View.GONE);
                        }

                } else if (!digitBuffer.isEmpty()) {
                    // Keeps the countdown going only while digits wait; with an empty buffer no
                    // run is posted and the chain ends.
                    scheduleIdleCheck();
                }
            }
        };
        // With idleSeconds 0 this first run never commits; it only schedules the first one-second
        // step.
        idleChecker.run();
    }

    /**
     * idleSeconds rises before each post, so runs at about 0, 1, 2, 3 and 4 seconds see 0, 1, 2, 3
     * and 4, and only the run seeing 4 commits. postAtTime at uptime plus 1000 ms acts as a
     * one-second delay.
     */
    private void scheduleIdleCheck() {
        idleSeconds++;
        handler.postAtTime(idleChecker, SystemClock.uptimeMillis() + 1000);
    }


    /**
     * Called on buffering below 100%; the state check skips a change when the spinner already
     * shows.
     */
    private void showLoading() {
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on a full buffer and on a player error.
     */
    private void hideLoading() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Changes visibility only; the group list's state and list focus are left as they were.
     */
    private void hideMenu() {
        if (menuLayout.getVisibility() == LinearLayout.VISIBLE) {
            menuLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Opens the menu on the channel list alone: banner and group list hidden, and the list focused
     * with the current channel highlighted. Does nothing if the menu is already open.
     */
    private void showMenu() {
        if (menuLayout.getVisibility() == LinearLayout.GONE) {
            menuLayout.setVisibility(LinearLayout.VISIBLE);
            channelDetailsLayout.setVisibility(LinearLayout.GONE);
            groupListView.setVisibility(LinearLayout.GONE);
            groupListView.clearFocus();
            channelListView.clearFocus();
            channelListView.requestFocus();
            channelListView.requestFocusFromTouch();
            channelListView.setSelection(channelIndex);
        }
    }


    /**
     * Can be called again: adapters are made on the first call and only notified after. Each call
     * resets to category 1 and refills channels from it, whatever group was shown before.
     */
    public void setupLists() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        } else {
            groupAdapter = new CategoryAdapter(getApplicationContext(), groups);
            groupListView.setAdapter(groupAdapter);
        }
        currentGroup = groups.get(1);
        channels.clear();
            channels.addAll(currentGroup.getChannels());
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        } else {
            channelAdapter = new ChannelAdapter(getApplicationContext(), channels);
            channelListView.setAdapter(channelAdapter);
        }
        // Highlighting a group with the D-pad already reloads the channel list. A click by touch
        // comes without a highlight, so it loads the group too before closing the group list.
        groupListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Browsing loads the group's channels at once, but selectedGroupPosition is left
                // alone until a click.
                selectGroup(position);
                highlightedGroup = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // on group select
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A click commits the group at once, unlike a highlight, which only records
                // highlightedGroup.
                selectedGroupPosition = position;
                selectGroup(position);
                highlightedGroup = position;
                groupListView.setVisibility(View.GONE);
                channelListView.clearFocus();
                channelListView.requestFocus();
                channelListView.requestFocusFromTouch();
                // Focus moves to the first channel of the newly loaded group.
                channelListView.setSelection(0);
                channelListView.setNextFocusLeftId(position);
            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Commits both the channel and the last highlighted group, so the banner's group
                // label matches the list the channel came from.
                channelIndex = position;
                selectedGroupPosition = highlightedGroup;
                playChannel(channels.get(channelIndex));
                showChannelInfo(channelIndex);
                hideMenu();
            }
        });
        channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles the channel's favourite mark in AppConfig.sessionInfo and
                // returns true, so the press is consumed.
                try {
                    Section ch = channels.get(position);
                    if (AppConfig.sessionInfo.isFavourite(ch)) {
                        AppConfig.sessionInfo.removeFavourite(ch);
                        // Inside a group whose id is "FAVOURITE", the list is reloaded from the
                        // favourites so the removed channel leaves the view.
                        if (currentGroup.getId().equals("FAVOURITE")) {
                            channels.clear();
                            channels.addAll(getFavourites());
                        }
                    } else {
                        AppConfig.sessionInfo.addFavourite(ch);
                    }
                    channelAdapter.notifyDataSetChanged();
                    return true;
                } catch (Exception e) {
                    // On any exception the long press is reported as not handled.
                    return false;
                }
            }
        });
        // Highlights category 1, matching the channels loaded above.
        groupListView.setSelection(1);
    }

    /**
     * Read from AppConfig.sessionInfo on every call, so it reflects the latest long-press toggles.
     */
    private List<Section> getFavourites() {
        return AppConfig.sessionInfo.getFavourites();
    }

    /**
     * Loads a group into the channel list without touching selectedGroupPosition or playback. A
     * group named "0" shows the session's favourites instead of its own channels. Creates the
     * channel adapter if setupLists has not yet done so.
     */
    public void selectGroup(int position) {
        currentGroup = groups.get(position);
        if (!currentGroup.getName().equals("0")) {
            channels.clear();
            channels.addAll(currentGroup.getChannels());
        } else {
            channels.clear();
            channels.addAll(getFavourites());
        }
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(getApplicationContext(), channels);
            channelListView.setAdapter(channelAdapter);
        } else {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by a right fling. Does what D-pad left does when the group list is hidden: opens it,
     * focused on the committed group.
     */
    public void showGroupList() {
        if (isMenuVisible() && groupListView.getVisibility() == LinearLayout.GONE) {
            groupListView.setVisibility(LinearLayout.VISIBLE);
            groupListView.requestFocus();
            groupListView.requestFocusFromTouch();
            groupListView.setSelection(selectedGroupPosition);
        }
    }

    @SuppressLint("DefaultLocale")
    public void showChannelInfo(int channelIndex) {
        // Numbers are shown 1-based: index 4 is shown as "5.", the same number the digit keys
        // take.
        channelNumberView.setText(String.format("%d.", channelIndex + 1));
        channelNameView.setText(channels.get(channelIndex).getName());
        // The label comes from the committed group, not from currentGroup.
        groupNameView.setText(groups.get(selectedGroupPosition).getId());
        // Glide loads the channel icon as a centre-cropped background, showing the app logo while
        // loading or on failure, with disk caching and high priority.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        // Glide
        Glide.with(getApplicationContext())
                .load(channels.get(channelIndex).getIcon())
                .apply(options)
                .into(backgroundImage);
        // The banner appears 1 second after the call and is hidden at 5.5 seconds, so it shows for
        // about 4.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                channelDetailsLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                channelDetailsLayout.setVisibility(View.GONE);
            }
        }, 5500);
    }

    /**
     * Used by a left fling; same as D-pad left when the group list is open: hides it and focuses
     * the first channel.
     */
    public void hideGroupList() {
        if (isMenuVisible() && groupListView.getVisibility() == LinearLayout.VISIBLE) {
            groupListView.setVisibility(LinearLayout.GONE);
            groupListView.clearFocus();
            channelListView.requestFocus();
            channelListView.setSelection(0);
        }
    }

    public void onSwipeUp() {
        // No action on swipe up
    }

    public void onSwipeDown() {
        // No action on swipe down
    }


    @Override
    public void onBackPressed() {
        // An open menu is closed; otherwise playback stops, the video views are detached, and the
        // activity finishes.
        if (isMenuVisible()) {
            hideMenu();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.getVLCVout().detachViews();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before loadData, which uses the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null after onPause or if onResume never ran.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (mediaPlayer != null) {
            // Runs only if the player was built; the player, its views and LibVLC are all torn
            // down here.
            mediaPlayer.release();
            vlcOutput.detachViews();
            libVlc.release();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: // D-pad up
            case KeyEvent.KEYCODE_CHANNEL_UP: //Channel up
                // Only with the menu closed and channels non-empty. Wraps: with 10 channels, index
                // 9 goes to 0. The key is consumed either way.
                if (!isMenuVisible() && !channels.isEmpty()) {
                    if (channelIndex == (channels.size() - 1)) {
                        channelIndex = 0;
                    } else {
                        ++channelIndex;
                    }
                    playChannel(channels.get(channelIndex));
                    showChannelInfo(channelIndex);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: // D-pad down
            case KeyEvent.KEYCODE_CHANNEL_DOWN: //Channel down
                if (!isMenuVisible() && !channels.isEmpty()) {
                    // Wraps the other way: with 10 channels, index 0 becomes 10 - 1 = 9; otherwise
                    // it steps back by one.
                    channelIndex = ((channelIndex == 0) ? channels.size() : channelIndex) - 1;
                    playChannel(channels.get(channelIndex));
                    showChannelInfo(channelIndex);
                }
                return true;
            case KeyEvent.KEYCODE_ENTER: // Enter
            case KeyEvent.KEYCODE_DPAD_CENTER: // D-pad center
                // Enter or centre opens the menu; with the menu open the key is only consumed.
                if (!isMenuVisible()) {
                    showMenu();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Toggles the group list: hidden, it opens on the committed group; open, it closes
                // and focus goes to the first channel.
                if (isMenuVisible() && groupListView.getVisibility() == LinearLayout.GONE) {
                    groupListView.setVisibility(LinearLayout.VISIBLE);
                    groupListView.requestFocus();
                    groupListView.requestFocusFromTouch();
                    groupListView.setSelection(selectedGroupPosition);
                } else if (isMenuVisible() && groupListView.getVisibility() == LinearLayout.VISIBLE) {
                    groupListView.setVisibility(LinearLayout.GONE);
                    groupListView.clearFocus();
                    channelListView.requestFocus();
                    channelListView.setSelection(0);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Closing the menu with Back drops any browsed group: the committed group is
                // highlighted and its channels reloaded. With the menu closed this defers to
                // onBackPressed.
                if (isMenuVisible()) {
                    hideMenu();
                    groupListView.setSelection(selectedGroupPosition);
                    selectGroup(selectedGroupPosition);
                } else {
                    onBackPressed();
                }
                return true;
            case KeyEvent.KEYCODE_0: // 0
                // Every digit key follows one pattern: show the entry, append the digit, and start
                // the commit timer only if the number is not past the last channel. With 50
                // channels, "51" gives index 50, shows "No exist data" and clears the digits
                // instead.
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "0";
                numberInputView.setText(digitBuffer);
                // "0" alone gives -1, which passes this check, so the countdown starts and the
                // commit-time range check then clears it.
                int selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_1: //1
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "1";
                numberInputView.setText(digitBuffer);
                // selected was declared in the KEYCODE_0 case; a switch block is one scope in
                // Java, so later cases assign it without declaring.
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_2: //2
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "2";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_3: // 3
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "3";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_4: //4
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "4";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_5: //5
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "5";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_6: //6
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "6";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_7: //7
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "7";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_8: //8
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "8";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            case KeyEvent.KEYCODE_9: //9
                if (numberInputView.getVisibility() == LinearLayout.GONE) {
                    numberInputView.setVisibility(LinearLayout.VISIBLE);
                }
                digitBuffer += "9";
                numberInputView.setText(digitBuffer);
                selected = Integer.parseInt(digitBuffer) - 1;
                    if(selected <= channels.size()-1) {
                        commitDigitInput();
                    }else{
                        numberInputView.setText("No exist data");
                        digitBuffer = "";
                    }
                return true;
            default:
                // Other keys go to the default handling.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Steps below pair with onResume, which undoes both.
        super.onPause();
        // onResume registers the receiver again, so no broadcast starts playback while away.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        // Only a playing stream is paused and its views detached; a stopped or buffering player is
        // left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            vlcOutput.detachViews();
        }
    }

    @Override
    protected void onRestart() {
        // Follows onStop, which detached the views; reattaching here means onResume finds them
        // attached and only calls play.
        super.onRestart();
        if (mediaPlayer != null) {
            vlcOutput.setVideoView(surfaceView);
            vlcOutput.attachViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when loadData or playUri failed, so there is nothing to play.
        if (mediaPlayer == null) {
            return;
        }
        if (connectivityReceiver == null) {
            registerConnectivityReceiver();
        }
        // Reattaches the view that onPause detached when no onRestart came between.
        if (!vlcOutput.areViewsAttached()) {
            vlcOutput.setVideoView(surfaceView);
            vlcOutput.attachViews();
        }
        // After onStop's stop, play starts the stream again; after a pause it resumes.
        mediaPlayer.play();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops, not pauses, whenever the activity leaves view; onRestart and onResume bring it
        // back.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed come here; the detector claims taps and flings.
        if (gestureDetector.onTouchEvent(event))
            return true;
        else
            return super.onTouchEvent(event);
    }


    /**
     * Maps gestures on the activity to menu actions: a tap toggles the menu, horizontal flings
     * open or close the group list, vertical flings do nothing.
     */
    private final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector see the rest of the gesture, so taps and
            // flings can be recognised.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isMenuVisible()) {
                showMenu();
            } else {
                // A tap while the menu is open closes it without the focus handling in hideMenu,
                // and restores the committed group as Back does.
                menuLayout.setVisibility(LinearLayout.GONE);
                groupListView.setSelection(selectedGroupPosition);
                selectGroup(selectedGroupPosition);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                // Example: a fling with diffX 150, diffY 40 and velocityX 800 is horizontal,
                // passes both thresholds and, being rightward, opens the group list; diffX -150
                // would close it.
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both distance and speed must exceed 100, or the fling is not handled.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            showGroupList();
                        } else {
                            hideGroupList();
                        }
                        return true;
                    }
                } else {
                    // Vertical flings past the same thresholds are consumed but their handlers do
                    // nothing.
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                        return true;
                    }
                }
            } catch (Exception exception) {
                // A failure is reported and the fling treated as not handled.
                FirebaseCrash.report(exception);
                exception.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Registered only in onResume after the mediaPlayer null check, and unregistered in onPause,
     * so the player exists whenever this runs.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no network a playing stream is paused; once a network is available, a stopped
            // or paused player is told to play.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }
            }
        }
    }
}

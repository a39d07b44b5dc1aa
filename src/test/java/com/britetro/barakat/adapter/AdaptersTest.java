/*
 * Robolectric tests for four list adapters: three RecyclerView adapters for menu entries, movies
 * and series, and one ListView adapter for live channel groups. Each test builds an adapter from
 * model objects and gets a bound row. It then checks the row's text, that a click reaches the
 * adapter's listener with the row's position, and what focus does to the row. The RecyclerView
 * tests share the host helper, which lays a list out inside the activity so rows exist before they
 * are looked up. The clicks list collects the positions the listeners report.
 */
package com.britetro.barakat.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.britetro.barakat.R;
import com.britetro.barakat.model.Channel;
import com.britetro.barakat.model.MenuItem;
import com.britetro.barakat.model.SeriesInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty list of
     * clicks.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can hold the content
        // view set in host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Hosts the adapter in a laid-out RecyclerView and returns the rows. */
    private RecyclerView host(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A RecyclerView creates its view holders only during layout, so without this measure and
        // layout findViewHolderForAdapterPosition would return null. 1000 by 2000 pixels leaves
        // room for every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Each call hosts the adapter in a new RecyclerView that replaces the activity's content. The
     * series test therefore calls host once itself, to reach two rows of the same list.
     */
    private View row(RecyclerView.Adapter adapter, int position) {
        return host(adapter).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void menuRowsBindClickAndScaleOnFocus() {
        MenuAdapter adapter = new MenuAdapter(activity, Arrays.asList(
                new MenuItem("Live TV", "app_logo", MenuItem.Type.MENU),
                new MenuItem("Movies", "http://localhost/m.png", MenuItem.Type.MOVIE)));
        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        // Row 1 is the one checked, so the click must report position 1, not 0.
        View row = row(adapter, 1);
        assertEquals("Movies", text(row, R.id.recycler_name));
        row.performClick();
        assertEquals(Arrays.asList(1), clicks);
        // requestFocus returns true only if the row could take focus; any animation on the row
        // afterwards is taken as the focus scale.
        assertTrue(row.requestFocus());
        assertNotNull(row.getAnimation());
    }

    @Test
    public void movieCardsBindClickAndRiseOnFocus() {
        MovieAdapter adapter = new MovieAdapter(activity, Arrays.asList(
                new MenuItem("Film", "http://localhost/f.png", MenuItem.Type.MOVIE)));
        adapter.setOnItemClickListener(new MovieAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        View row = row(adapter, 0);
        assertEquals("Film", text(row, R.id.movie_name));
        row.performClick();
        assertEquals(Arrays.asList(0), clicks);
        assertTrue(row.requestFocus());
        // getDimension gives pixels, the same unit as getElevation, so the two compare directly
        // within 0.01.
        assertEquals(activity.getResources().getDimension(R.dimen.focused_card_elevation), row.getElevation(), 0.01);
        assertTrue(row.findViewById(R.id.movie_name).isSelected());
    }

    @Test
    public void seriesCardsHalveTheRatingShowItOnFocusAndReportClicks() {
        SeriesAdapter adapter = new SeriesAdapter(activity, Arrays.asList(
                new SeriesInfo("Show", "2019", "http://localhost/s.png", "7"),
                new SeriesInfo("Other", "2020", "http://localhost/o.png", "n/a")));
        adapter.setOnItemClickListener(new SeriesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks.add(position);
            }
        });
        RecyclerView list = host(adapter);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Show", text(row, R.id.series_name));
        assertEquals("2019", text(row, R.id.series_year));
        RatingBar rating = (RatingBar) row.findViewById(R.id.series_rating);
        // The rating text "7" is halved to 3.5.
        assertEquals(3.5f, rating.getRating(), 0.001);
        // The rating stays hidden until its row has focus.
        assertEquals(View.GONE, rating.getVisibility());
        assertTrue(row.requestFocus());
        assertEquals(View.VISIBLE, rating.getVisibility());
        row.performClick();
        assertEquals(Arrays.asList(0), clicks);

        View bad = list.findViewHolderForAdapterPosition(1).itemView;
        // A rating that is not a number, such as "n/a", binds as 0.
        assertEquals(0f, ((RatingBar) bad.findViewById(R.id.series_rating)).getRating(), 0.001);
        assertTrue(bad.requestFocus());
        // rating still refers to the first row's bar: moving focus to the second row hides it
        // again.
        assertEquals(View.GONE, rating.getVisibility());
    }

    @Test
    public void liveGroupRowsShowNumberAndName() {
        ListView list = new ListView(activity);
        LiveGroupAdapter adapter = new LiveGroupAdapter(activity, Arrays.asList(new Channel("7", "Seven")));
        list.setAdapter(adapter);
        // getView is called directly with no view to reuse, so the adapter inflates a fresh row
        // and the ListView needs no layout.
        View row = adapter.getView(0, null, list);
        assertEquals("7", text(row, R.id.group_num));
        assertEquals("Seven", text(row, R.id.group_name));
    }
}

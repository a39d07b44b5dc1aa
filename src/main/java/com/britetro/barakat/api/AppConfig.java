/*
 * Holds mutable statics that the screens read and replace directly; they last as long as the
 * process, which is why tests reset them.
 */
package com.britetro.barakat.api;

import com.britetro.barakat.model.Category;
import com.britetro.barakat.model.Section;
import com.britetro.barakat.model.SessionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens while the app runs.
 */
public class AppConfig {
    public static SessionInfo sessionInfo = new SessionInfo();
    /** Stream type of live channels in stream URLs. */
    public static String liveType = "live";
    /**
     * Live categories. Index 0 is the favourites group: LiveActivity knows it by name "0" when
     * listing and by id "FAVOURITE" on a long press, so it carries both.
     */
    public static List<Category> liveCategories = new ArrayList<>();
    /** The main menu entry picked last; LiveActivity runs only for 1. */
    public static int selectedIndex;

    static {
        // Runs once when the class loads, so the favourites group sits at index 0 until a caller
        // replaces the whole list.
        liveCategories.add(new Category("FAVOURITE", "0", new ArrayList<Section>()));
    }
}

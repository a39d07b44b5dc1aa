/*
 * Keeps favourites in one list that callers share; membership uses Section identity, since Section
 * does not override equals.
 */
package com.britetro.barakat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels, kept while the app runs.
 */
public class SessionInfo {
    private final List<Section> favourites = new ArrayList<>();

    public boolean isFavourite(Section section) {
        return favourites.contains(section);
    }

    public void addFavourite(Section section) {
        // No duplicate check: adding the same Section twice needs two removes, as remove drops
        // only the first match.
        favourites.add(section);
    }

    public void removeFavourite(Section section) {
        favourites.remove(section);
    }

    public List<Section> getFavourites() {
        return favourites;
    }
}

/*
 * Holds one series card's values unparsed; every field is a string, so the year and the rating
 * need converting before any arithmetic or numeric sorting.
 */
package com.britetro.barakat.model;

/**
 * A series card: name, year, cover URL and a 0-10 rating, all as the server sends them.
 */
public class SeriesInfo {
    private String name;
    private String year;
    private String cover;
    private String rating;

    public SeriesInfo(String name, String year, String cover, String rating) {
        this.name = name;
        this.year = year;
        this.cover = cover;
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getCover() {
        return cover;
    }

    public String getRating() {
        return rating;
    }
}

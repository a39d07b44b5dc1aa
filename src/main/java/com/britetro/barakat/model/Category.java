/*
 * Pairs a category's id and display name with its list of channels.
 */
package com.britetro.barakat.model;

import java.util.List;

/**
 * A live TV category and its channels.
 */
public class Category {
    private String id;
    private String name;
    private List<Section> channels;

    public Category(String id, String name, List<Section> channels) {
        this.id = id;
        this.name = name;
        // The list is kept as passed, not copied, so changes to the caller's list show up in this
        // category too.
        this.channels = channels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Section> getChannels() {
        return channels;
    }
}

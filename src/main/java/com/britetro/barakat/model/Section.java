/*
 * Immutable channel record with no equals override, so two Sections with equal fields are still
 * different objects to list lookups such as the favourites check.
 */
package com.britetro.barakat.model;

/**
 * A live channel: its name, its stream id (the description), its logo and its icon.
 */
public class Section {
    private String name;
    private String description;
    private String logo;
    private String icon;

    public Section(String name, String description, String logo, String icon) {
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }
}

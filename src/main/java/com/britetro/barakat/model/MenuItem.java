/*
 * Immutable row data for list entries; the type tells the reader whether the image string is a
 * drawable name or an address.
 */
package com.britetro.barakat.model;

/**
 * An entry of the menu and movie lists. A MENU item's image names a drawable, a MOVIE item's
 * image is a URL.
 */
public class MenuItem {
    public enum Type { MENU, MOVIE }

    private String title;
    private String image;
    private Type type;

    public MenuItem(String title, String image, Type type) {
        this.title = title;
        this.image = image;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Type getType() {
        return type;
    }
}

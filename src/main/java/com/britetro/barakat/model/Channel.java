/*
 * Holds one row's display values; the number stays a string exactly as shown and is never parsed
 * here.
 */
package com.britetro.barakat.model;

/**
 * A channel row of a group list: its number, as shown, and its name.
 */
public class Channel {
    private String number;
    private String name;

    public Channel(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}

/*
 * Builds each server address by appending a path to one base URL, so every later request follows a
 * change of the property.
 */
package com.britetro.barakat.api;

/**
 * Addresses on the app's server. The base URL is the "barakat.server" system property, read on
 * every call, and this machine when it is not set.
 */
public class ApiUrls {

    public static String getBaseUrl() {
        return System.getProperty("barakat.server", "http://localhost:8080/");
    }

    /** Where activation codes are sent to the licence server. */
    public static String getActivateUrl() {
        return getBaseUrl() + "activate";
    }

    /** A stream's address: the base URL, the stream type ("live" or a movie type) and its id. */
    public static String buildStreamUrl(String type, String id) {
        // No slash is inserted after the base, so the base must end in one; type live and id news1
        // give live/news1 after it.
        return getBaseUrl() + type + "/" + id;
    }
}

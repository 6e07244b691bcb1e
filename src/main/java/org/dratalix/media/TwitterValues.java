package org.dratalix.media;

/**
 * The Twitter bearer token, "" until the app has authenticated.
 */
public class TwitterValues {
    public static String ACCESS_TOKEN = "";
}

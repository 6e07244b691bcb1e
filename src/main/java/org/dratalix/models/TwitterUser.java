/*
 * The field names match Twitter's snake_case JSON keys, which is how Gson maps them by name.
 */
package org.dratalix.models;

/**
 * The author of a tweet.
 */
public class TwitterUser {
    private String screen_name;
    private String profile_image_url_https;

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url_https() {
        return profile_image_url_https;
    }
}

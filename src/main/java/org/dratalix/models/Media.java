package org.dratalix.models;

/**
 * A photo or other media item attached to a tweet.
 */
public class Media {
    private String type;
    private String media_url_https;

    public String getType() {
        return type;
    }

    public String getMedia_url_https() {
        return media_url_https;
    }
}

/*
 * Gson fills each field from the tweet JSON key of the same name; an absent key leaves null.
 */
package org.dratalix.models;

/**
 * A tweet.
 */
public class TwitterStatus {
    private TwitterUser user;
    private String text;
    private TwitterEntities entities;

    public TwitterUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public TwitterEntities getEntities() {
        return entities;
    }
}

package org.dratalix.models;

import java.util.List;

/**
 * What a tweet carries besides its text.
 */
public class TwitterEntities {
    private List<Media> media;

    public List<Media> getMedia() {
        return media;
    }
}

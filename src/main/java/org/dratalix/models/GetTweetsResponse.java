/*
 * Gson fills statuses from the search answer's key of that name.
 */
package org.dratalix.models;

import java.util.List;

/**
 * The Twitter search answer.
 */
public class GetTweetsResponse {
    private List<TwitterStatus> statuses;

    public List<TwitterStatus> getStatuses() {
        return statuses;
    }
}

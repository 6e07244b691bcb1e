/*
 * Groups the map marker and polyline drawn for one boat with that boat's ranking position. It is a
 * plain holder, not a Realm object, so nothing here is persisted, and every field starts as null
 * or 0.
 */
package org.dratalix.data;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Holds a boat's map marker, polyline and ranking position
 */
public class BoatMapObject {

    private Polyline polyline;
    private Marker marker;
    private int rankingPosition;

    public BoatMapObject() {

    }

    public void setPolyLine(Polyline polyline) {
        this.polyline = polyline;
    }

    public Polyline getPolyLine() {
        return this.polyline;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return this.marker;
    }

    public void setRankingPosition(int rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public int getRankingPosition() {
        return this.rankingPosition;
    }
}

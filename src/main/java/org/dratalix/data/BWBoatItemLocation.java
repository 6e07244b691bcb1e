/*
 * Models one timestamped position report for a boat as a Realm object: coordinates, heading,
 * speeds, distances, an estimated arrival, ranking data and a status string. DATE_ORDERING sorts
 * reports chronologically by dataDate, letting callers arrange a boat's reports in time order;
 * BWBoatItem's ranking comparator then uses whichever report is last in the boat's list.
 */
package org.dratalix.data;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.Comparator;
import java.util.Date;

/**
 * Object called BWBoatItemLocation represented on Realm Database
 */
public class BWBoatItemLocation extends RealmObject {

    @Ignore
    public static final Comparator<BWBoatItemLocation> DATE_ORDERING = new Comparator<BWBoatItemLocation>() {
        @Override
        public int compare(BWBoatItemLocation lhs, BWBoatItemLocation rhs) {
            // Earlier dates sort first: a report at 10:00 against one at 10:05 gives -1, and
            // identical millisecond values give 0. Both dataDate values must be non-null, or the
            // call to before() throws.
            return lhs.getDataDate().before(rhs.getDataDate()) ? -1
                    : lhs.getDataDate().after(rhs.getDataDate()) ? 1
                    : 0;
        }
    };

    /**
     * Speed, distance and heading are plain doubles with no unit conversion or range checks here,
     * and 0.0 is also their value when never set.
     */
    private double averageSpeed;
    private double speedKnots;
    private double distanceCovered;
    private double longitude;
    private double latitude;
    private double heading;
    private double distanceToLeader;
    private double distanceToFinish;
    /**
     * Both dates may be null; only dataDate is used for ordering.
     */
    private Date estimatedTimeOfArrival;
    private Date dataDate;
    /**
     * Status is kept as a raw string; nothing in this class checks it against the BWRaceStatus
     * codes.
     */
    private String raceStatus;
    /**
     * rankingChange and rankingPosition are persisted ints defaulting to 0, unlike the in-memory
     * rankingPosition on BWBoatItem.
     */
    private int rankingChange;
    private int rankingPosition;
    /**
     * Identifier string with no primary-key or index annotation, so Realm does not enforce
     * distinct values.
     */
    private String objectIdentifier;

    public void setObjectIdentifier(String objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }

    public String getObjectIdentifier() {
        return objectIdentifier;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setSpeedKnots(double speedKnots) {
        this.speedKnots = speedKnots;
    }

    public double getSpeedKnots() {
        return speedKnots;
    }

    public void setDistanceCovered(double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public double getDistanceCovered() {
        return distanceCovered;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public double getHeading() {
        return heading;
    }

    public void setDistanceToLeader(double distanceToLeader) {
        this.distanceToLeader = distanceToLeader;
    }

    public double getDistanceToLeader() {
        return distanceToLeader;
    }

    public void setDistanceToFinish(double distanceToFinish) {
        this.distanceToFinish = distanceToFinish;
    }

    public double getDistanceToFinish() {
        return distanceToFinish;
    }

    public void setEstimatedTimeOfArrival(Date estimatedTimeOfArrival) {
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
    }

    public Date getEstimatedTimeOfArrival() {
        return estimatedTimeOfArrival;
    }

    public void setDataDate(Date dataDate) {
        this.dataDate = dataDate;
    }

    public Date getDataDate() {
        return dataDate;
    }

    public void setRaceStatus(String raceStatus) {
        this.raceStatus = raceStatus;
    }

    public String getRaceStatus() {
        return raceStatus;
    }

    public void setRankingChange(int rankingChange) {
        this.rankingChange = rankingChange;
    }

    public int getRankingChange() {
        return rankingChange;
    }

    public void setRankingPosition(int rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public int getRankingPosition() {
        return rankingPosition;
    }
}

/*
 * Maps each ranking-movement outcome to an int: 1 better, -1 worse, 0 equal.
 */
package org.dratalix.data;

public enum BWBoatPositionStatus {
    BW_BOAT_POSITION_TYPE_BETTER(1),
    BW_BOAT_POSITION_TYPE_WORSE(-1),
    BW_BOAT_POSITION_TYPE_EQUAL(0);

    private final int type;

    BWBoatPositionStatus(int type) {this.type = type;}

    public int getType() {
        return type;
    }
}

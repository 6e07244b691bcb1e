/*
 * Models one boat as a Realm-persisted object with identity and display fields, an image stored as
 * raw bytes, and a linked list of BWBoatItemLocation records. RANKING_ORDERING sorts boats by the
 * ranking position in the last element of each boat's location list, so that list must be filled
 * before sorting. A separate rankingPosition field lives only in memory.
 */
package org.dratalix.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.Comparator;
import java.util.Date;

/**
 * Object called BWBoatItem represented on Realm Database
 */
public class BWBoatItem extends RealmObject {

    /**
     * Realm does not persist this comparator; it can be handed to any sort routine to order boats
     * by their latest stored rank.
     */
    @Ignore
    public static final Comparator<BWBoatItem> RANKING_ORDERING = new Comparator<BWBoatItem>() {
        @Override
        public int compare(BWBoatItem lhs, BWBoatItem rhs) {

            // A boat with no locations comes after every boat that has some, and compares equal to
            // another boat with none. Both lists must be non-null.
            if (lhs.getBoatItemLocations().size() > 0 && rhs.getBoatItemLocations().size() > 0) {

                // Takes the last element of each list, so the order in which locations were added
                // decides which rank is compared.
                BWBoatItemLocation lhsBoatItemLocation = lhs.getBoatItemLocations().last();
                BWBoatItemLocation rhsBoatItemLocation = rhs.getBoatItemLocations().last();

                // Lower rank sorts first: with ranks 2 and 5, lhs gives -1 and comes before rhs;
                // equal ranks give 0.
                return lhsBoatItemLocation.getRankingPosition() < rhsBoatItemLocation.getRankingPosition() ? -1
                        : lhsBoatItemLocation.getRankingPosition() > rhsBoatItemLocation.getRankingPosition() ? 1
                        : 0;
            }

            // Boolean.compare orders false before true, so when only rhs is empty the result is -1
            // and lhs comes first.
            return Boolean.compare(lhs.getBoatItemLocations().size() == 0, rhs.getBoatItemLocations().size() == 0);
        }

    };

    private String boatId;

    private String name;
    private String nameUrl;
    private String shortName;
    private String hexColorString;
    private String imgUrlString;
    /**
     * Image bytes are stored in the database next to the URL held in imgUrlString.
     */
    private byte[] boatImageData;
    private Date dataDate;
    private String objectIdentifier;
    /**
     * Link to this boat's location records; RANKING_ORDERING reads its size and last element and
     * throws if it is null.
     */
    private RealmList<BWBoatItemLocation> boatItemLocations;
    private String mapPinImgUrlString;

    @Ignore
    private int rankingPosition;

    public void setBoatId(String boatId) {
        this.boatId = boatId;
    }

    public String getBoatId() {
        return boatId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNameUrl() {
        return nameUrl;
    }

    public void setNameUrl(String nameUrl) {
        this.nameUrl = nameUrl;
    }


    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setHexColorString(String hexColorString) {
        this.hexColorString = hexColorString;
    }

    public String getHexColorString() {
        return hexColorString;
    }

    public void setImgUrlString(String imgUrlString) {
        this.imgUrlString = imgUrlString;
    }

    public String getImgUrlString() {
        return imgUrlString;
    }

    public void setDataDate(Date dataDate) {
        this.dataDate = dataDate;
    }

    public byte[] getBoatImageData() {  return boatImageData; }

    public void setBoatImageData(byte[] boatImageData) {
        this.boatImageData = boatImageData;
    }

    public Date getDataDate() {
        return dataDate;
    }

    public void setObjectIdentifier(String objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }

    public String getObjectIdentifier() {
        return objectIdentifier;
    }

    public void setBoatItemLocations(RealmList<BWBoatItemLocation> boatItemLocations) {
        this.boatItemLocations = boatItemLocations;
    }

    public RealmList<BWBoatItemLocation> getBoatItemLocations() {
        return boatItemLocations;
    }

    public void setMapPinImgUrlString(String mapPinImgUrlString) {
        this.mapPinImgUrlString = mapPinImgUrlString;
    }

    public String getMapPinImgUrlString() {
        return mapPinImgUrlString;
    }

    public void setRankingPosition(int rankingPosition) {
        this.rankingPosition = rankingPosition;
    }

    public int getRankingPosition() {
        return rankingPosition;
    }
}

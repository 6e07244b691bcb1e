/*
 * Maps a model type onto a row of a table named "class_BWBoatItemLocation", so every property read
 * or write goes straight to storage instead of to fields. Each accessor first calls assertThread
 * on the inherited realm. It then resolves the column index by class name and field name through
 * Realm.columnIndices, and reads or writes that column of the inherited row. initTable creates the
 * table with 14 typed columns when it is absent, and validateTable rejects an existing table whose
 * columns differ. getFieldNames lists the same 14 names, and toString, hashCode and equals build
 * on the getters, so they always reflect the row's current values.
 */
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratalix.data.BWBoatItemLocation;

/**
 * Overrides every accessor of BWBoatItemLocation, so callers use the usual getters and setters
 * while the data lives in the row. The accessors work only once Realm.columnIndices holds an entry
 * for "BWBoatItemLocation" with an index for each field name used below.
 */
public class BWBoatItemLocationRealmProxy extends BWBoatItemLocation {

    @Override
    public String getObjectIdentifier() {
        // The thread check runs before the row is touched, so a call from the wrong thread fails
        // here rather than partway through a read.
        realm.assertThread();
        // The column index is looked up again on every call rather than cached, so renaming a
        // column means changing the key string here and in initTable, validateTable and
        // getFieldNames together.
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItemLocation").get("objectIdentifier"));
    }

    @Override
    public void setObjectIdentifier(String value) {
        realm.assertThread();
        // The value is written straight to the row and no field copy is kept. A later get
        // therefore returns whatever the row holds at that moment.
        row.setString(Realm.columnIndices.get("BWBoatItemLocation").get("objectIdentifier"), value);
    }

    @Override
    public double getAverageSpeed() {
        realm.assertThread();
        // The cast to double is a no-op on getDouble's result. Only the string key selects which
        // column is read.
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("averageSpeed"));
    }

    @Override
    public void setAverageSpeed(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("averageSpeed"), value);
    }

    @Override
    public double getSpeedKnots() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("speedKnots"));
    }

    @Override
    public void setSpeedKnots(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("speedKnots"), value);
    }

    @Override
    public double getDistanceCovered() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceCovered"));
    }

    @Override
    public void setDistanceCovered(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceCovered"), value);
    }

    @Override
    public double getLongitude() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("longitude"));
    }

    @Override
    public void setLongitude(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("longitude"), value);
    }

    @Override
    public double getLatitude() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("latitude"));
    }

    @Override
    public void setLatitude(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("latitude"), value);
    }

    @Override
    public double getHeading() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("heading"));
    }

    @Override
    public void setHeading(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("heading"), value);
    }

    @Override
    public double getDistanceToLeader() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceToLeader"));
    }

    @Override
    public void setDistanceToLeader(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceToLeader"), value);
    }

    @Override
    public double getDistanceToFinish() {
        realm.assertThread();
        return (double) row.getDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceToFinish"));
    }

    @Override
    public void setDistanceToFinish(double value) {
        realm.assertThread();
        row.setDouble(Realm.columnIndices.get("BWBoatItemLocation").get("distanceToFinish"), value);
    }

    @Override
    public Date getEstimatedTimeOfArrival() {
        realm.assertThread();
        // Date columns go through getDate and setDate rather than the numeric accessors. This
        // matches the DATE type that initTable gives this column.
        return (java.util.Date) row.getDate(Realm.columnIndices.get("BWBoatItemLocation").get("estimatedTimeOfArrival"));
    }

    @Override
    public void setEstimatedTimeOfArrival(Date value) {
        realm.assertThread();
        row.setDate(Realm.columnIndices.get("BWBoatItemLocation").get("estimatedTimeOfArrival"), value);
    }

    @Override
    public Date getDataDate() {
        realm.assertThread();
        return (java.util.Date) row.getDate(Realm.columnIndices.get("BWBoatItemLocation").get("dataDate"));
    }

    @Override
    public void setDataDate(Date value) {
        realm.assertThread();
        row.setDate(Realm.columnIndices.get("BWBoatItemLocation").get("dataDate"), value);
    }

    @Override
    public String getRaceStatus() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItemLocation").get("raceStatus"));
    }

    @Override
    public void setRaceStatus(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItemLocation").get("raceStatus"), value);
    }

    @Override
    public int getRankingChange() {
        realm.assertThread();
        // The column is stored as a long and narrowed to int here, so a stored value outside the
        // int range wraps. For example, 2147483648 comes back as -2147483648.
        return (int) row.getLong(Realm.columnIndices.get("BWBoatItemLocation").get("rankingChange"));
    }

    @Override
    public void setRankingChange(int value) {
        realm.assertThread();
        // The int widens to long without loss, so any value written through this setter reads back
        // unchanged.
        row.setLong(Realm.columnIndices.get("BWBoatItemLocation").get("rankingChange"), value);
    }

    @Override
    public int getRankingPosition() {
        realm.assertThread();
        return (int) row.getLong(Realm.columnIndices.get("BWBoatItemLocation").get("rankingPosition"));
    }

    @Override
    public void setRankingPosition(int value) {
        realm.assertThread();
        row.setLong(Realm.columnIndices.get("BWBoatItemLocation").get("rankingPosition"), value);
    }

    /**
     * Returns the table for this type, adding its 14 columns only when the transaction has no such
     * table yet. getTable is relied on to yield a table even when hasTable reported none.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BWBoatItemLocation")) {
            Table table = transaction.getTable("class_BWBoatItemLocation");
            // Columns are added in this order, so their indices run from 0 for objectIdentifier to
            // 13 for rankingPosition. getFieldNames lists the names in the same order.
            table.addColumn(ColumnType.STRING, "objectIdentifier");
            table.addColumn(ColumnType.DOUBLE, "averageSpeed");
            table.addColumn(ColumnType.DOUBLE, "speedKnots");
            table.addColumn(ColumnType.DOUBLE, "distanceCovered");
            table.addColumn(ColumnType.DOUBLE, "longitude");
            table.addColumn(ColumnType.DOUBLE, "latitude");
            table.addColumn(ColumnType.DOUBLE, "heading");
            table.addColumn(ColumnType.DOUBLE, "distanceToLeader");
            table.addColumn(ColumnType.DOUBLE, "distanceToFinish");
            table.addColumn(ColumnType.DATE, "estimatedTimeOfArrival");
            table.addColumn(ColumnType.DATE, "dataDate");
            table.addColumn(ColumnType.STRING, "raceStatus");
            table.addColumn(ColumnType.INTEGER, "rankingChange");
            table.addColumn(ColumnType.INTEGER, "rankingPosition");
            return table;
        }
        // An existing table is returned untouched, and its columns are not checked here;
        // validateTable does that separately.
        return transaction.getTable("class_BWBoatItemLocation");
    }

    /**
     * Checks the stored table against the 14 columns this proxy reads and writes, throwing
     * IllegalStateException on the first mismatch. If the table does not exist, the method returns
     * without error.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_BWBoatItemLocation")) {
            Table table = transaction.getTable("class_BWBoatItemLocation");
            // The count is checked first, so the loop below can read indices 0 to 13 without going
            // out of range. A table with 15 columns fails here even if all 14 expected columns are
            // present.
            if (table.getColumnCount() != 14) {
                throw new IllegalStateException("Column count does not match");
            }
            // Columns are keyed by name, so their position in the table does not matter to the
            // checks that follow. If two columns shared a name, the later one would overwrite the
            // earlier and the missing name would then be reported.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 14; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Each column is checked first for presence and then for type. A missing column
            // therefore gives a "Missing column" message rather than a type error.
            if (!columnTypes.containsKey("objectIdentifier")) {
                throw new IllegalStateException("Missing column 'objectIdentifier'");
            }
            if (columnTypes.get("objectIdentifier") != ColumnType.STRING) {
                // The message names the Java type this proxy expects, not the type found in the
                // table.
                throw new IllegalStateException("Invalid type 'String' for column 'objectIdentifier'");
            }
            if (!columnTypes.containsKey("averageSpeed")) {
                throw new IllegalStateException("Missing column 'averageSpeed'");
            }
            if (columnTypes.get("averageSpeed") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'averageSpeed'");
            }
            if (!columnTypes.containsKey("speedKnots")) {
                throw new IllegalStateException("Missing column 'speedKnots'");
            }
            if (columnTypes.get("speedKnots") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'speedKnots'");
            }
            if (!columnTypes.containsKey("distanceCovered")) {
                throw new IllegalStateException("Missing column 'distanceCovered'");
            }
            if (columnTypes.get("distanceCovered") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'distanceCovered'");
            }
            if (!columnTypes.containsKey("longitude")) {
                throw new IllegalStateException("Missing column 'longitude'");
            }
            if (columnTypes.get("longitude") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'longitude'");
            }
            if (!columnTypes.containsKey("latitude")) {
                throw new IllegalStateException("Missing column 'latitude'");
            }
            if (columnTypes.get("latitude") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'latitude'");
            }
            if (!columnTypes.containsKey("heading")) {
                throw new IllegalStateException("Missing column 'heading'");
            }
            if (columnTypes.get("heading") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'heading'");
            }
            if (!columnTypes.containsKey("distanceToLeader")) {
                throw new IllegalStateException("Missing column 'distanceToLeader'");
            }
            if (columnTypes.get("distanceToLeader") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'distanceToLeader'");
            }
            if (!columnTypes.containsKey("distanceToFinish")) {
                throw new IllegalStateException("Missing column 'distanceToFinish'");
            }
            if (columnTypes.get("distanceToFinish") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'distanceToFinish'");
            }
            if (!columnTypes.containsKey("estimatedTimeOfArrival")) {
                throw new IllegalStateException("Missing column 'estimatedTimeOfArrival'");
            }
            if (columnTypes.get("estimatedTimeOfArrival") != ColumnType.DATE) {
                // Both date columns must be of DATE type, matching the getDate and setDate calls
                // in their accessors.
                throw new IllegalStateException("Invalid type 'Date' for column 'estimatedTimeOfArrival'");
            }
            if (!columnTypes.containsKey("dataDate")) {
                throw new IllegalStateException("Missing column 'dataDate'");
            }
            if (columnTypes.get("dataDate") != ColumnType.DATE) {
                throw new IllegalStateException("Invalid type 'Date' for column 'dataDate'");
            }
            if (!columnTypes.containsKey("raceStatus")) {
                throw new IllegalStateException("Missing column 'raceStatus'");
            }
            if (columnTypes.get("raceStatus") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'raceStatus'");
            }
            if (!columnTypes.containsKey("rankingChange")) {
                throw new IllegalStateException("Missing column 'rankingChange'");
            }
            if (columnTypes.get("rankingChange") != ColumnType.INTEGER) {
                // The INTEGER column type backs the int accessors, which read and write it through
                // getLong and setLong.
                throw new IllegalStateException("Invalid type 'int' for column 'rankingChange'");
            }
            if (!columnTypes.containsKey("rankingPosition")) {
                throw new IllegalStateException("Missing column 'rankingPosition'");
            }
            if (columnTypes.get("rankingPosition") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'rankingPosition'");
            }
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on the result throws
     * UnsupportedOperationException. The names and their order match initTable.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("objectIdentifier", "averageSpeed", "speedKnots", "distanceCovered", "longitude", "latitude", "heading", "distanceToLeader", "distanceToFinish", "estimatedTimeOfArrival", "dataDate", "raceStatus", "rankingChange", "rankingPosition");
    }

    @Override
    public String toString() {
        // Every value comes from a getter, so each one passes the thread check and a column
        // lookup. Called from the wrong thread, toString fails just as a single accessor would. A
        // null string or date prints as "null".
        return "BWBoatItemLocation = [" +
                "{objectIdentifier:" + getObjectIdentifier() + "} " +
                "{averageSpeed:" + getAverageSpeed() + "} " +
                "{speedKnots:" + getSpeedKnots() + "} " +
                "{distanceCovered:" + getDistanceCovered() + "} " +
                "{longitude:" + getLongitude() + "} " +
                "{latitude:" + getLatitude() + "} " +
                "{heading:" + getHeading() + "} " +
                "{distanceToLeader:" + getDistanceToLeader() + "} " +
                "{distanceToFinish:" + getDistanceToFinish() + "} " +
                "{estimatedTimeOfArrival:" + getEstimatedTimeOfArrival() + "} " +
                "{dataDate:" + getDataDate() + "} " +
                "{raceStatus:" + getRaceStatus() + "} " +
                "{rankingChange:" + getRankingChange() + "} " +
                "{rankingPosition:" + getRankingPosition() + "} " +
                "]";
    }

    @Override
    public int hashCode() {
        // Uses the 17 and 31 accumulation over all 14 values, read live from the row. The hash
        // therefore changes whenever a setter changes any column.
        int result = 17;
        result = 31 * result + ((getObjectIdentifier() != null) ? getObjectIdentifier().hashCode() : 0);
        // The local named longitude is reused to hold the raw bits of each double in turn, not
        // only the longitude.
        long longitude = Double.doubleToLongBits(getAverageSpeed());
        // The upper and lower 32 bits are folded with XOR. For 0.0 the bits are 0, which adds 0,
        // while -0.0 gives 0x8000000000000000, which folds to 0x80000000. This keeps the two
        // apart, as Double.compare does in equals.
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getSpeedKnots());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getDistanceCovered());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getLongitude());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getLatitude());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getHeading());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getDistanceToLeader());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        longitude = Double.doubleToLongBits(getDistanceToFinish());
        result = 31 * result + (int) (longitude ^ (longitude >>> 32));
        // A null date or string adds 0, so a null value and one whose hash is 0 add the same
        // amount.
        result = 31 * result + ((getEstimatedTimeOfArrival() != null) ? getEstimatedTimeOfArrival().hashCode() : 0);
        result = 31 * result + ((getDataDate() != null) ? getDataDate().hashCode() : 0);
        result = 31 * result + ((getRaceStatus() != null) ? getRaceStatus().hashCode() : 0);
        // The ints are added directly with no folding, since an int already fits the hash.
        result = 31 * result + getRankingChange();
        result = 31 * result + getRankingPosition();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // If the same instance is passed, the method returns true at once and no column is read.
        if (this == o) return true;
        // The exact class must match, so a plain BWBoatItemLocation object with the same values is
        // never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;
        BWBoatItemLocationRealmProxy aBWBoatItemLocation = (BWBoatItemLocationRealmProxy)o;

        // Each string and date is compared null-safely: two nulls count as equal, and a null
        // against a non-null value does not.
        if ((getObjectIdentifier() != null) ? !getObjectIdentifier().equals(aBWBoatItemLocation.getObjectIdentifier()) : aBWBoatItemLocation.getObjectIdentifier() != null) return false;
        // Double.compare is used instead of ==, so NaN equals NaN while 0.0 and -0.0 differ. This
        // agrees with the bit-based hashing in hashCode.
        if (Double.compare(getAverageSpeed(), aBWBoatItemLocation.getAverageSpeed()) != 0) return false;
        if (Double.compare(getSpeedKnots(), aBWBoatItemLocation.getSpeedKnots()) != 0) return false;
        if (Double.compare(getDistanceCovered(), aBWBoatItemLocation.getDistanceCovered()) != 0) return false;
        if (Double.compare(getLongitude(), aBWBoatItemLocation.getLongitude()) != 0) return false;
        if (Double.compare(getLatitude(), aBWBoatItemLocation.getLatitude()) != 0) return false;
        if (Double.compare(getHeading(), aBWBoatItemLocation.getHeading()) != 0) return false;
        if (Double.compare(getDistanceToLeader(), aBWBoatItemLocation.getDistanceToLeader()) != 0) return false;
        if (Double.compare(getDistanceToFinish(), aBWBoatItemLocation.getDistanceToFinish()) != 0) return false;
        if ((getEstimatedTimeOfArrival() != null) ? !getEstimatedTimeOfArrival().equals(aBWBoatItemLocation.getEstimatedTimeOfArrival()) : aBWBoatItemLocation.getEstimatedTimeOfArrival() != null) return false;
        if ((getDataDate() != null) ? !getDataDate().equals(aBWBoatItemLocation.getDataDate()) : aBWBoatItemLocation.getDataDate() != null) return false;
        if ((getRaceStatus() != null) ? !getRaceStatus().equals(aBWBoatItemLocation.getRaceStatus()) : aBWBoatItemLocation.getRaceStatus() != null) return false;
        // Equality is decided by column values alone, so two proxies on different rows holding
        // identical values are equal.
        if (getRankingChange() != aBWBoatItemLocation.getRankingChange()) return false;
        if (getRankingPosition() != aBWBoatItemLocation.getRankingPosition()) return false;

        return true;
    }
}

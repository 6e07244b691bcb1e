/*
 * Backs a BWBoatItem with a stored database row. Each overridden getter and setter looks up its
 * column index in Realm.columnIndices under the "BWBoatItem" key and the field name, then reads or
 * writes the inherited row, mostly after calling realm.assertThread(). The static initTable
 * creates the class_BWBoatItem table with eleven columns, creating class_BWBoatItemLocation first
 * so the boatItemLocations link list has a target table, and validateTable checks an existing
 * table against the same names and types. toString, hashCode and equals are all built from the
 * getters, so they see the values stored in the row, not any Java field.
 */
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratalix.data.BWBoatItem;
import org.dratalix.data.BWBoatItemLocation;

/**
 * Extends BWBoatItem so code holding a BWBoatItem gets values backed by the row; the realm and row
 * fields used throughout are not declared here and are inherited.
 */
public class BWBoatItemRealmProxy extends BWBoatItem {

    @Override
    public String getBoatId() {
        // The thread assertion runs before any row access. Every accessor except the two link-list
        // methods follows this order, and each one looks up its column index again on every call.
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("boatId"));
    }

    @Override
    public void setBoatId(String value) {
        realm.assertThread();
        // The write goes straight to the stored row and no copy is kept in this object, so a later
        // getBoatId returns whatever the row now holds.
        row.setString(Realm.columnIndices.get("BWBoatItem").get("boatId"), value);
    }

    @Override
    public String getName() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("name"));
    }

    @Override
    public void setName(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("name"), value);
    }

    @Override
    public String getNameUrl() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("nameUrl"));
    }

    @Override
    public void setNameUrl(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("nameUrl"), value);
    }

    @Override
    public String getShortName() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("shortName"));
    }

    @Override
    public void setShortName(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("shortName"), value);
    }

    @Override
    public String getHexColorString() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("hexColorString"));
    }

    @Override
    public void setHexColorString(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("hexColorString"), value);
    }

    @Override
    public String getImgUrlString() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("imgUrlString"));
    }

    @Override
    public void setImgUrlString(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("imgUrlString"), value);
    }

    @Override
    public Date getDataDate() {
        realm.assertThread();
        // This reads the DATE column that initTable adds as dataDate; validateTable rejects a
        // table where that column has any other type.
        return (java.util.Date) row.getDate(Realm.columnIndices.get("BWBoatItem").get("dataDate"));
    }

    @Override
    public void setDataDate(Date value) {
        realm.assertThread();
        row.setDate(Realm.columnIndices.get("BWBoatItem").get("dataDate"), value);
    }

    @Override
    public String getObjectIdentifier() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("objectIdentifier"));
    }

    @Override
    public void setObjectIdentifier(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("objectIdentifier"), value);
    }

    @Override
    public byte[] getBoatImageData() {
        realm.assertThread();
        // The binary column comes back as a byte array, which is why hashCode and equals below
        // compare it through Arrays by content and not by array identity.
        return (byte[]) row.getBinaryByteArray(Realm.columnIndices.get("BWBoatItem").get("boatImageData"));
    }

    @Override
    public void setBoatImageData(byte[] value) {
        realm.assertThread();
        row.setBinaryByteArray(Realm.columnIndices.get("BWBoatItem").get("boatImageData"), value);
    }

    @Override
    public RealmList<org.dratalix.data.BWBoatItemLocation> getBoatItemLocations() {
        // A new RealmList over the link-list column is built on every call, given the target class
        // and the realm, so two calls return two distinct list objects.
        return new RealmList<org.dratalix.data.BWBoatItemLocation>(BWBoatItemLocation.class, row.getLinkList(Realm.columnIndices.get("BWBoatItem").get("boatItemLocations")), realm);
    }

    @Override
    public void setBoatItemLocations(RealmList<org.dratalix.data.BWBoatItemLocation> value) {
        LinkView links = row.getLinkList(Realm.columnIndices.get("BWBoatItem").get("boatItemLocations"));
        // The link list is fetched before this check, but a null argument returns before any
        // change, so null leaves the existing links as they are instead of clearing them.
        if (value == null) {
            return;
        }
        // The given list replaces the stored links.
        links.clear();
        // Each element is stored by its row index, so every element must already be a row of
        // class_BWBoatItemLocation, the table initTable links this column to. For example, a list
        // holding objects at rows 4 and 7 leaves the links as [4, 7] after the clear.
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            links.add(linkedObject.row.getIndex());
        }
    }

    @Override
    public String getMapPinImgUrlString() {
        realm.assertThread();
        return (java.lang.String) row.getString(Realm.columnIndices.get("BWBoatItem").get("mapPinImgUrlString"));
    }

    @Override
    public void setMapPinImgUrlString(String value) {
        realm.assertThread();
        row.setString(Realm.columnIndices.get("BWBoatItem").get("mapPinImgUrlString"), value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The table is built only when it is absent. The column types set here are the ones
        // validateTable later requires.
        if (!transaction.hasTable("class_BWBoatItem")) {
            Table table = transaction.getTable("class_BWBoatItem");
            // The columns are added in the same order getFieldNames lists them. Adding, removing
            // or reordering a column here means updating validateTable's count of 11 and
            // getFieldNames as well.
            table.addColumn(ColumnType.STRING, "boatId");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "nameUrl");
            table.addColumn(ColumnType.STRING, "shortName");
            table.addColumn(ColumnType.STRING, "hexColorString");
            table.addColumn(ColumnType.STRING, "imgUrlString");
            table.addColumn(ColumnType.DATE, "dataDate");
            table.addColumn(ColumnType.STRING, "objectIdentifier");
            table.addColumn(ColumnType.BINARY, "boatImageData");
            // The location table must exist before the link column is added, because addColumnLink
            // takes the target Table itself. This call may run the location proxy's own initTable.
            if (!transaction.hasTable("class_BWBoatItemLocation")) {
                BWBoatItemLocationRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "boatItemLocations", transaction.getTable("class_BWBoatItemLocation"));
            table.addColumn(ColumnType.STRING, "mapPinImgUrlString");
            return table;
        }
        // An existing table is returned as found, with no check of its columns; that check is done
        // separately by validateTable.
        return transaction.getTable("class_BWBoatItem");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // When the table is absent, nothing is checked and the method returns without error.
        if (transaction.hasTable("class_BWBoatItem")) {
            Table table = transaction.getTable("class_BWBoatItem");
            // Requiring exactly 11 columns rejects both missing and extra columns before any name
            // is examined.
            if (table.getColumnCount() != 11) {
                throw new IllegalStateException("Column count does not match");
            }
            // Mapping each column's name to its type lets the checks below find columns by name,
            // whatever their position in the table.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 11; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("boatId")) {
                throw new IllegalStateException("Missing column 'boatId'");
            }
            if (columnTypes.get("boatId") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'boatId'");
            }

            if (!columnTypes.containsKey("name")) {
                throw new IllegalStateException("Missing column 'name'");
            }
            if (columnTypes.get("name") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'name'");
            }

            if (!columnTypes.containsKey("nameUrl")) {
                throw new IllegalStateException("Missing column 'nameUrl'");
            }
            if (columnTypes.get("nameUrl") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'nameUrl'");
            }

            if (!columnTypes.containsKey("shortName")) {
                throw new IllegalStateException("Missing column 'shortName'");
            }
            if (columnTypes.get("shortName") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'shortName'");
            }

            if (!columnTypes.containsKey("hexColorString")) {
                throw new IllegalStateException("Missing column 'hexColorString'");
            }
            if (columnTypes.get("hexColorString") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'hexColorString'");
            }

            if (!columnTypes.containsKey("imgUrlString")) {
                throw new IllegalStateException("Missing column 'imgUrlString'");
            }
            if (columnTypes.get("imgUrlString") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'imgUrlString'");
            }

            if (!columnTypes.containsKey("dataDate")) {
                throw new IllegalStateException("Missing column 'dataDate'");
            }
            if (columnTypes.get("dataDate") != ColumnType.DATE) {
                throw new IllegalStateException("Invalid type 'Date' for column 'dataDate'");
            }

            if (!columnTypes.containsKey("objectIdentifier")) {
                throw new IllegalStateException("Missing column 'objectIdentifier'");
            }
            if (columnTypes.get("objectIdentifier") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'objectIdentifier'");
            }

            if (!columnTypes.containsKey("boatImageData")) {
                throw new IllegalStateException("Missing column 'boatImageData'");
            }
            if (columnTypes.get("boatImageData") != ColumnType.BINARY) {
                throw new IllegalStateException("Invalid type 'byte[]' for column 'boatImageData'");
            }

            if (!columnTypes.containsKey("boatItemLocations")) {
                throw new IllegalStateException("Missing column 'boatItemLocations'");
            }
            if (columnTypes.get("boatItemLocations") != ColumnType.LINK_LIST) {
                throw new IllegalStateException("Invalid type 'BWBoatItemLocation' for column 'boatItemLocations'");
            }
            // Besides having the LINK_LIST type, the link column needs its target table to be
            // present in the same transaction.
            if (!transaction.hasTable("class_BWBoatItemLocation")) {
                throw new IllegalStateException("Missing table 'class_BWBoatItemLocation' for column 'boatItemLocations'");
            }

            if (!columnTypes.containsKey("mapPinImgUrlString")) {
                throw new IllegalStateException("Missing column 'mapPinImgUrlString'");
            }
            if (columnTypes.get("mapPinImgUrlString") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'mapPinImgUrlString'");
            }
        }
    }

    public static List<String> getFieldNames() {
        // These are the same eleven names, in the order initTable adds the columns.
        return Arrays.asList("boatId", "name", "nameUrl", "shortName", "hexColorString", "imgUrlString", "dataDate", "objectIdentifier", "boatImageData", "boatItemLocations", "mapPinImgUrlString");
    }

    @Override
    public String toString() {
        // Every value is read through a getter, so the string reflects the row at call time. The
        // byte array is joined using Java's default array string form, not its bytes.
        return "BWBoatItem = [" + "{boatId:" + getBoatId() + "}" + " " + "{name:" + getName() + "}" + " " + "{nameUrl:" + getNameUrl() + "}" + " " + "{shortName:" + getShortName() + "}" + " " + "{hexColorString:" + getHexColorString() + "}" + " " + "{imgUrlString:" + getImgUrlString() + "}" + " " + "{dataDate:" + getDataDate() + "}" + " " + "{objectIdentifier:" + getObjectIdentifier() + "}" + " " + "{boatImageData:" + getBoatImageData() + "}" + " " + "{boatItemLocations:" + getBoatItemLocations() + "}" + " " + "{mapPinImgUrlString:" + getMapPinImgUrlString() + "}" + " " + "]";
    }

    @Override
    public int hashCode() {
        // This folds the getters in field order using 17 and 31, with null counting as 0 and the
        // byte array hashed by content. For example, boatId "a" (hash 97) with every other field
        // null gives 31*17+97 = 624 after the first step, followed by ten more multiplications by
        // 31 that wrap in int arithmetic.
        int result = 17;
        result = 31 * result + ((getBoatId() != null) ? getBoatId().hashCode() : 0);
        result = 31 * result + ((getName() != null) ? getName().hashCode() : 0);
        result = 31 * result + ((getNameUrl() != null) ? getNameUrl().hashCode() : 0);
        result = 31 * result + ((getShortName() != null) ? getShortName().hashCode() : 0);
        result = 31 * result + ((getHexColorString() != null) ? getHexColorString().hashCode() : 0);
        result = 31 * result + ((getImgUrlString() != null) ? getImgUrlString().hashCode() : 0);
        result = 31 * result + ((getDataDate() != null) ? getDataDate().hashCode() : 0);
        result = 31 * result + ((getObjectIdentifier() != null) ? getObjectIdentifier().hashCode() : 0);
        result = 31 * result + ((getBoatImageData() != null) ? Arrays.hashCode(getBoatImageData()) : 0);
        result = 31 * result + ((getBoatItemLocations() != null) ? getBoatItemLocations().hashCode() : 0);
        result = 31 * result + ((getMapPinImgUrlString() != null) ? getMapPinImgUrlString().hashCode() : 0);
        return result;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain BWBoatItem or another subclass never equals a
        // proxy, even with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        BWBoatItemRealmProxy boatItem = (BWBoatItemRealmProxy)o;

        // Each field uses the same null-safe pattern: it matches when both sides are null, and
        // otherwise by equals called on this side's value.
        if (getBoatId() != null ? !getBoatId().equals(boatItem.getBoatId()) : boatItem.getBoatId() != null) return false;
        if (getName() != null ? !getName().equals(boatItem.getName()) : boatItem.getName() != null) return false;
        if (getNameUrl() != null ? !getNameUrl().equals(boatItem.getNameUrl()) : boatItem.getNameUrl() != null) return false;
        if (getShortName() != null ? !getShortName().equals(boatItem.getShortName()) : boatItem.getShortName() != null) return false;
        if (getHexColorString() != null ? !getHexColorString().equals(boatItem.getHexColorString()) : boatItem.getHexColorString() != null) return false;
        if (getImgUrlString() != null ? !getImgUrlString().equals(boatItem.getImgUrlString()) : boatItem.getImgUrlString() != null) return false;
        if (getDataDate() != null ? !getDataDate().equals(boatItem.getDataDate()) : boatItem.getDataDate() != null) return false;
        if (getObjectIdentifier() != null ? !getObjectIdentifier().equals(boatItem.getObjectIdentifier()) : boatItem.getObjectIdentifier() != null) return false;
        // Arrays.equals compares content and treats two null arrays as equal, so this field needs
        // no separate null branch.
        if (!Arrays.equals(getBoatImageData(), boatItem.getBoatImageData())) return false;
        // Because getBoatItemLocations builds a fresh list on each call, this comparison rests
        // entirely on RealmList's own equals.
        if (getBoatItemLocations() != null ? !getBoatItemLocations().equals(boatItem.getBoatItemLocations()) : boatItem.getBoatItemLocations() != null) return false;
        if (getMapPinImgUrlString() != null ? !getMapPinImgUrlString().equals(boatItem.getMapPinImgUrlString()) : boatItem.getMapPinImgUrlString() != null) return false;

        // Reaching this line means all eleven fields matched.
        return true;
    }

}

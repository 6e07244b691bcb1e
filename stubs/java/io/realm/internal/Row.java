/* Stand-in for Realm's Row: one row of a Table, its values read and written by column index. */
package io.realm.internal;

import java.util.Date;

public class Row {

    private final Table table;
    private final long index;
    private final Object[] values;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
        values = new Object[(int) table.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            if (table.getColumnType(i) == ColumnType.LINK_LIST) {
                values[i] = new LinkView(table.getLinkTarget(i));
            }
        }
    }

    public long getIndex() {
        return index;
    }

    public Table getTable() {
        return table;
    }

    /** The stored value of any column, as its Java object (null when never set). */
    public Object getValue(long columnIndex) {
        return values[(int) columnIndex];
    }

    /**
     * A string never set reads as null in this stub, while Realm gives a new row an empty string.
     */
    public String getString(long columnIndex) {
        return (String) values[(int) columnIndex];
    }

    public void setString(long columnIndex, String value) {
        values[(int) columnIndex] = value;
    }

    public double getDouble(long columnIndex) {
        Object value = values[(int) columnIndex];
        return value == null ? 0 : (Double) value;
    }

    public void setDouble(long columnIndex, double value) {
        values[(int) columnIndex] = value;
    }

    public long getLong(long columnIndex) {
        Object value = values[(int) columnIndex];
        return value == null ? 0 : (Long) value;
    }

    public void setLong(long columnIndex, long value) {
        values[(int) columnIndex] = value;
    }

    public Date getDate(long columnIndex) {
        return (Date) values[(int) columnIndex];
    }

    public void setDate(long columnIndex, Date value) {
        values[(int) columnIndex] = value;
    }

    public byte[] getBinaryByteArray(long columnIndex) {
        return (byte[]) values[(int) columnIndex];
    }

    public void setBinaryByteArray(long columnIndex, byte[] value) {
        values[(int) columnIndex] = value;
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) values[(int) columnIndex];
    }
}

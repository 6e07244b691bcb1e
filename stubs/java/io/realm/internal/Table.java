/* Stand-in for Realm's Table: named, typed columns and rows kept in memory. */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final List<Row> rows = new ArrayList<Row>();

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    /**
     * Rows fix their width when created, so a column added later cannot be read on earlier rows
     * here, unlike Realm, which extends every row.
     */
    public long addColumnLink(ColumnType type, String name, Table target) {
        columnNames.add(name);
        columnTypes.add(type);
        linkTargets.add(target);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /** -1 when no column has that name. */
    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    public long addEmptyRow() {
        rows.add(new Row(this, rows.size()));
        return rows.size() - 1;
    }

    public Row getRow(long index) {
        return rows.get((int) index);
    }

    public long size() {
        return rows.size();
    }

    public void clear() {
        rows.clear();
    }
}

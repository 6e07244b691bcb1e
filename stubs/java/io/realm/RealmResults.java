/* Stand-in for Realm's RealmResults: the rows a query found, read as proxy objects. */
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /**
     * A fixed list of row indices taken when the results are made, so rows stored or removed later
     * never show here, unlike Realm's live results.
     */
    private final List<Long> rowIndices;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rowIndices) {
        this.realm = realm;
        this.clazz = clazz;
        this.rowIndices = rowIndices;
    }

    @Override
    public E get(int location) {
        realm.assertThread();
        return realm.get(clazz, rowIndices.get(location));
    }

    @Override
    public int size() {
        return rowIndices.size();
    }

    /** The same rows ordered by a field's value; missing values come first when ascending. */
    public RealmResults<E> sort(String fieldName, final boolean sortAscending) {
        final Table table = realm.getTable(clazz);
        final long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        List<Long> sorted = new ArrayList<Long>(rowIndices);
        Collections.sort(sorted, new Comparator<Long>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Long lhs, Long rhs) {
                Comparable<Object> left = (Comparable<Object>) table.getRow(lhs).getValue(column);
                Object right = table.getRow(rhs).getValue(column);
                int order = left == null ? (right == null ? 0 : -1) : right == null ? 1 : left.compareTo(right);
                return sortAscending ? order : -order;
            }
        });
        return new RealmResults<E>(realm, clazz, sorted);
    }
}

/* Stand-in for Realm's RealmQuery: conditions on a class's rows, a field path such as "links.field" matching when any linked row does. */
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> fieldPaths = new ArrayList<String[]>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Only Date values can be matched in this stub, while Realm's equalTo also takes strings,
     * numbers and booleans.
     */
    public RealmQuery<E> equalTo(String fieldName, Date value) {
        fieldPaths.add(fieldName.split("\\."));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.assertThread();
        Table table = realm.getTable(clazz);
        List<Long> rowIndices = new ArrayList<Long>();
        for (long i = 0; i < table.size(); i++) {
            boolean matches = true;
            for (int c = 0; c < fieldPaths.size() && matches; c++) {
                matches = matches(table.getRow(i), fieldPaths.get(c), 0, values.get(c));
            }
            if (matches) {
                rowIndices.add(i);
            }
        }
        return new RealmResults<E>(realm, clazz, rowIndices);
    }

    private static boolean matches(Row row, String[] path, int step, Object value) {
        long column = row.getTable().getColumnIndex(path[step]);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + path[step] + "' does not exist.");
        }
        if (step == path.length - 1) {
            return value == null ? row.getValue(column) == null : value.equals(row.getValue(column));
        }
        LinkView links = row.getLinkList(column);
        for (long i = 0; i < links.size(); i++) {
            if (matches(links.getTargetTable().getRow(links.getTargetRowIndex(i)), path, step + 1, value)) {
                return true;
            }
        }
        return false;
    }
}

/* Stand-in for Realm's LinkView: the row indices a link-list column holds, in the target table. */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class LinkView {

    private final Table targetTable;
    private final List<Long> targetRowIndices = new ArrayList<Long>();

    public LinkView(Table targetTable) {
        this.targetTable = targetTable;
    }

    public void add(long targetRowIndex) {
        targetRowIndices.add(targetRowIndex);
    }

    public void clear() {
        targetRowIndices.clear();
    }

    public long getTargetRowIndex(long position) {
        return targetRowIndices.get((int) position);
    }

    public long size() {
        return targetRowIndices.size();
    }

    public Table getTargetTable() {
        return targetTable;
    }
}

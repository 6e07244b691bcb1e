/* Stand-in for Realm 0.80's RealmObject: a model object bound to its row and Realm once stored. */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;
}

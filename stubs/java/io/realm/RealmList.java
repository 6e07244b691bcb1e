/* Stand-in for Realm's RealmList: the objects a link-list column of a stored row points to. */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        realm.assertThread();
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return (int) view.size();
    }

    public E last() {
        return get(size() - 1);
    }

    /** Links a stored object of the same Realm at the end of the list. */
    @Override
    public boolean add(E object) {
        realm.assertThread();
        view.add(object.row.getIndex());
        return true;
    }
}

/*
 * Stand-in for the Realm 0.80 database (its native library is Android-only): one in-memory store
 * shared by every Realm of the process, driven through the generated <Name>RealmProxy classes.
 */
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** Class name to (field name to column index), filled when a model class is first used. */
    public static final Map<String, Map<String, Long>> columnIndices = new HashMap<String, Map<String, Long>>();

    private static final ImplicitTransaction transaction = new ImplicitTransaction();

    private final Thread thread = Thread.currentThread();
    private boolean inTransaction;

    private Realm() {
    }

    public static Realm getInstance(Context context) {
        return new Realm();
    }

    public void assertThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        assertThread();
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        assertThread();
        inTransaction = true;
    }

    public void commitTransaction() {
        assertThread();
        inTransaction = false;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        assertWriting();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /** Removes every stored object of the class. */
    public void clear(Class<? extends RealmObject> clazz) {
        assertWriting();
        getTable(clazz).clear();
    }

    private void assertWriting() {
        assertThread();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The class's table; on first use the proxy makes and validates it and its column indices are read. */
    @SuppressWarnings("unchecked")
    Table getTable(Class<?> clazz) {
        String name = clazz.getSimpleName();
        synchronized (transaction) {
            if (!columnIndices.containsKey(name)) {
                try {
                    Class<?> proxy = Class.forName("io.realm." + name + "RealmProxy");
                    proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                    proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                    Table table = transaction.getTable("class_" + name);
                    Map<String, Long> indices = new HashMap<String, Long>();
                    for (String field : (List<String>) proxy.getMethod("getFieldNames").invoke(null)) {
                        indices.put(field, table.getColumnIndex(field));
                    }
                    columnIndices.put(name, indices);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (RuntimeException) e.getCause();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(name + " is not part of the schema", e);
                }
            }
            return transaction.getTable("class_" + name);
        }
    }

    /** A proxy of the class bound to the given row. */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Table table = getTable(clazz);
        try {
            @SuppressWarnings("unchecked")
            E object = (E) Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy").getDeclaredConstructor().newInstance();
            object.row = table.getRow(rowIndex);
            object.realm = this;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

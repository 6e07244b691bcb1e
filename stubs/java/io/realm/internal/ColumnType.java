/* Stand-in for Realm's column types, as used by the generated proxies. */
package io.realm.internal;

public enum ColumnType {
    INTEGER, DOUBLE, STRING, BINARY, DATE, LINK_LIST
}

// Stand-in for realm-android-library (io.realm.RealmChangeListener).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}

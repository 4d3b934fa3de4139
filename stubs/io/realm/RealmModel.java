// Stand-in for realm-android-library (io.realm.RealmModel): marker interface of the objects a
// Realm stores. The real library needs Android native libraries that do not load on the JVM.
package io.realm;

public interface RealmModel {
}

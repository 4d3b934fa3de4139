// Stand-in for realm-android-library (io.realm.internal.RealmObjectProxy): the interface Realm's
// generated proxy classes implement. The in-memory stand-in stores the model classes themselves,
// so no object implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

// Stand-in for realm-android-library (io.realm.RealmObject): base class of stored objects. An
// object becomes managed when a query returns it from the in-memory store; deleteFromRealm removes
// it there. Objects returned by findFirstAsync start unloaded and are filled in when the query has
// run, after which their change listeners are called.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject implements RealmModel {

    transient RealmStore realmStore;
    transient boolean realmLoaded = true;
    transient boolean realmValid = true;
    private transient final List<RealmChangeListener<RealmModel>> realmListeners = new ArrayList<>();

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.remove(this);
        realmStore = null;
        realmValid = false;
    }

    /**
     * Unmanaged objects are always valid; managed ones until deleted. An async result that found no
     * object is not valid.
     */
    public final boolean isValid() {
        if (realmStore != null) {
            return realmValid && realmStore.contains(this);
        }
        return realmValid;
    }

    public final boolean isLoaded() {
        return realmLoaded;
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realmListeners.add((RealmChangeListener<RealmModel>) (RealmChangeListener<?>) listener);
    }

    public final void removeAllChangeListeners() {
        realmListeners.clear();
    }

    final void notifyRealmListeners() {
        for (RealmChangeListener<RealmModel> listener : new ArrayList<>(realmListeners)) {
            listener.onChange(this);
        }
    }
}

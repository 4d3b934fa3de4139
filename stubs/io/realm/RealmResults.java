// Stand-in for realm-android-library (io.realm.RealmResults): the objects a query found, in store
// order. findAll returns loaded results; findAllAsync returns empty, unloaded results that fill in
// on the caller's Looper, after which the change listeners are called.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items = new ArrayList<>();
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private boolean loaded;

    RealmResults(Realm realm, List<E> items, boolean loaded) {
        this.realm = realm;
        this.items.addAll(items);
        this.loaded = loaded;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Valid while the Realm it came from is open
     */
    public boolean isValid() {
        return !realm.isClosed();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.just(this);
    }

    void load(List<E> found) {
        items.clear();
        items.addAll(found);
        loaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}

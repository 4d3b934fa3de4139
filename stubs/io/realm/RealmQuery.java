// Stand-in for realm-android-library (io.realm.RealmQuery): conditions over the objects of one
// class in the in-memory store, combined with AND. Field names are checked when a condition is
// added, like Realm does.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects field conditions and tests each against a copy of the class's stored objects, so every
 * find sees the store only as it is at the moment the query runs.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(RealmModel object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(final String fieldName, final Integer value) {
        RealmStore.field(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmModel object) {
                Object actual = RealmStore.fieldValue(object, fieldName);
                if (value == null || actual == null) {
                    return value == actual;
                }
                return actual instanceof Number && ((Number) actual).longValue() == value.longValue();
            }
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value, final Case casing) {
        RealmStore.field(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmModel object) {
                Object actual = RealmStore.fieldValue(object, fieldName);
                if (value == null || actual == null) {
                    return value == actual;
                }
                return casing == Case.INSENSITIVE ? value.equalsIgnoreCase(actual.toString()) : value.equals(actual.toString());
            }
        });
        return this;
    }

    public RealmQuery<E> contains(final String fieldName, final String value) {
        RealmStore.field(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmModel object) {
                Object actual = RealmStore.fieldValue(object, fieldName);
                return actual != null && value != null && actual.toString().contains(value);
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        // Returns a fixed copy of the matches, unlike Realm's live results, so objects written
        // later never show up in it.
        return new RealmResults<>(realm, run(), true);
    }

    /**
     * Returns unloaded results at once; they fill in on this thread's Looper
     */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>(realm, new ArrayList<E>(), false);
        post(new Runnable() {
            @Override
            public void run() {
                results.load(RealmQuery.this.run());
            }
        });
        return results;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns an unloaded placeholder at once; on this thread's Looper it takes the values of the
     * first match (or stays invalid when there is none) and its change listeners are called
     */
    public E findFirstAsync() {
        final E placeholder = RealmStore.newInstance(clazz);
        final RealmObject target = placeholder instanceof RealmObject ? (RealmObject) placeholder : null;
        if (target != null) {
            target.realmLoaded = false;
            target.realmValid = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                E first = findFirst();
                if (first != null) {
                    // The placeholder only receives copied values and is not linked to the store,
                    // so deleteFromRealm on it throws and later changes to the match do not reach
                    // it, unlike the managed object Realm delivers.
                    RealmStore.copyFields(first, placeholder);
                }
                if (target != null) {
                    target.realmLoaded = true;
                    target.realmValid = first != null;
                    target.notifyRealmListeners();
                }
            }
        });
        return placeholder;
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmModel object : realm.store().snapshot(clazz)) {
            boolean match = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add((E) object);
            }
        }
        return found;
    }

    private static void post(Runnable task) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a Looper thread");
        }
        new Handler(looper).post(task);
    }
}

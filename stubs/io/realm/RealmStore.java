// Part of the in-memory stand-in for realm-android-library: the objects of one named Realm
// (RealmConfiguration.getRealmFileName()), kept for the life of the process. Objects are copied in
// and out field by field, like Realm copies between managed and unmanaged objects.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one process-wide set of tables per Realm name, each a list of managed objects per class,
 * guarded by the store's lock. Objects are built through a no-argument constructor and filled by
 * copying each non-static, non-transient, non-synthetic field declared below RealmObject.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();

    static synchronized RealmStore get(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore();
            STORES.put(name, store);
        }
        return store;
    }

    synchronized List<RealmModel> snapshot(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmModel>() : new ArrayList<>(table);
    }

    /**
     * Stores a managed copy of object; with a @PrimaryKey field, an object already stored under the
     * same key takes the new values instead.
     */
    synchronized void insertOrUpdate(RealmModel object) {
        Class<?> clazz = object.getClass();
        List<RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        Field key = primaryKey(clazz);
        if (key != null) {
            Object keyValue = read(key, object);
            for (RealmModel stored : table) {
                Object storedKey = read(key, stored);
                if (keyValue == null ? storedKey == null : keyValue.equals(storedKey)) {
                    // An update writes the new values into the stored object in place, so anyone
                    // holding that managed object sees them and no second entry is added.
                    copyFields(object, stored);
                    return;
                }
            }
        }
        RealmModel managed = newInstance(clazz);
        copyFields(object, managed);
        if (managed instanceof RealmObject) {
            ((RealmObject) managed).realmStore = this;
        }
        table.add(managed);
    }

    synchronized boolean remove(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        return table != null && table.remove(object);
    }

    synchronized boolean contains(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table == null) {
            return false;
        }
        for (RealmModel stored : table) {
            if (stored == object) {
                return true;
            }
        }
        return false;
    }

    static RealmModel detachedCopy(RealmModel object) {
        RealmModel copy = newInstance(object.getClass());
        copyFields(object, copy);
        return copy;
    }

    /**
     * Value of the named persisted field; unknown names fail like Realm's query validation.
     */
    static Object fieldValue(RealmModel object, String fieldName) {
        return read(field(object.getClass(), fieldName), object);
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : persistedFields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static void copyFields(Object from, Object to) {
        for (Field field : persistedFields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Realm model " + clazz.getName() + " needs a no-argument constructor", e);
        }
    }
}

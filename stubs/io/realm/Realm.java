/*
 * Stand-in for Realm (io.realm), whose real library needs Android native libraries and a build
 * plug-in that can't run here: a small in-memory object store. Every Realm.getInstance of the same
 * configuration, on any thread, shares one store; transactions take its write lock.
 */
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<String, Realm> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm store = STORES.get(configuration.realmFileName);
        if (store == null) {
            store = new Realm();
            STORES.put(configuration.realmFileName, store);
        }
        return store;
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            List<E> table = table(clazz);
            table.add(object);
            object.table = table;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create a " + clazz.getName(), e);
        }
    }

    /** The store lives in memory for the whole process, so an instance holds nothing to free. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(clazz));
    }

    @SuppressWarnings("unchecked")
    private synchronized <E extends RealmObject> List<E> table(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new CopyOnWriteArrayList<>();
            tables.put(clazz, table);
        }
        return (List<E>) table;
    }
}

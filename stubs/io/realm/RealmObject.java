/*
 * Stand-in for Realm's RealmObject (see Realm.java): a model object, stored once created in a
 * transaction.
 */
package io.realm;

import java.util.List;

public abstract class RealmObject {

    /**
     * The store's table holding this object; null while it is unmanaged or after its deletion.
     */
    List<? extends RealmObject> table;

    public void deleteFromRealm() {
        if (table == null) {
            throw new IllegalStateException("This object is not stored in a Realm.");
        }
        table.remove(this);
        table = null;
    }
}

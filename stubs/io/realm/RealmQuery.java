/*
 * Stand-in for Realm's RealmQuery (see Realm.java): matches the model's fields by name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<E> table;
    private final Map<Field, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz, List<E> table) {
        this.clazz = clazz;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            conditions.put(field, value);
            return this;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName(), e);
        }
    }

    /**
     * The result is a snapshot taken at this call, whereas Realm's RealmResults are live and
     * follow later changes to the store.
     */
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (E object : table) {
            if (matches(object)) rows.add(object);
        }
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean matches(E object) {
        try {
            for (Map.Entry<Field, Object> condition : conditions.entrySet()) {
                if (!Objects.equals(condition.getKey().get(object), condition.getValue())) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a key and its JSON value.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }

    /**
     * A new instance through the no-argument constructor, each JSON key set into the field of that
     * name; JSON numbers become Long where the field is a Long.
     */
    public <T> T getValue(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                Field field;
                try {
                    field = valueType.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object v = json.isNull(name) ? null : json.get(name);
                if (v instanceof Number && field.getType() == Long.class) {
                    v = ((Number) v).longValue();
                }
                field.setAccessible(true);
                field.set(object, v);
            }
            return object;
        } catch (ReflectiveOperationException | JSONException | IllegalArgumentException e) {
            throw new DatabaseException("Cannot convert " + key + " to " + valueType.getName() + ": " + e);
        }
    }
}

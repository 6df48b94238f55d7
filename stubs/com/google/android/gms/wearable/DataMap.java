// Stand-in for the Wear data layer (DataMap): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A map of typed values carried by data items. */
public class DataMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** Returns the long under {@code key}, or 0 if there is none. */
    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : 0L;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Returns the string under {@code key}, or null if there is none. */
    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    /** Copies every entry of {@code other} into this map. */
    public void putAll(DataMap other) {
        values.putAll(other.values);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    /** A copy, as the receiving side would get it. */
    DataMap copy() {
        DataMap c = new DataMap();
        c.putAll(this);
        return c;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

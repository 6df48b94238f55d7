// Stand-in for the Wear data layer (DataMap): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/** A map of typed values carried by data items. */
public class DataMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** Returns the boolean under {@code key}, or false if there is none. */
    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** Copies every entry of {@code other} into this map. */
    public void putAll(DataMap other) {
        values.putAll(other.values);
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

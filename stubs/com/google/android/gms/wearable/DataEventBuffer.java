// Stand-in for the Wear data layer (DataEventBuffer): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The events of one delivery; unusable after {@link #release()}. */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;
    private volatile boolean released;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<DataEvent>(events);
    }

    public int getCount() {
        checkNotReleased();
        return events.size();
    }

    public DataEvent get(int index) {
        checkNotReleased();
        return events.get(index);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        checkNotReleased();
        return Collections.unmodifiableList(events).iterator();
    }

    /** Frees the buffer; further reads throw {@link IllegalStateException}. */
    public void release() {
        released = true;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("DataEventBuffer already released");
        }
    }
}

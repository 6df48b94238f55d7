// Stand-in for the Wear data layer (DataEvent): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** A change of one data item. */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}

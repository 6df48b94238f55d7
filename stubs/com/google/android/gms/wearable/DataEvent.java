// Stand-in for the Wear data layer (DataEvent): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** A change of one data item. */
public class DataEvent {

    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}

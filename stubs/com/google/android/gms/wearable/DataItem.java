// Stand-in for the Wear data layer (DataItem): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** A stored data item; read it via {@link DataMapItem}. */
public class DataItem {

    private final DataMap dataMap;

    DataItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    DataMap dataMap() {
        return dataMap;
    }
}

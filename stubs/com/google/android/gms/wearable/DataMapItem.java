// Stand-in for the Wear data layer (DataMapItem): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** Reads a {@link DataItem} as a {@link DataMap}. */
public class DataMapItem {

    private final DataItem item;

    private DataMapItem(DataItem item) {
        this.item = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    /** A copy of the item's map. */
    public DataMap getDataMap() {
        return item.dataMap().copy();
    }
}

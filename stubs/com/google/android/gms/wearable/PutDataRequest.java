// Stand-in for the Wear data layer (PutDataRequest): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** A data item to put: its {@link DataMap}. */
public class PutDataRequest {

    private final DataMap dataMap;

    PutDataRequest(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    DataMap dataMap() {
        return dataMap;
    }
}

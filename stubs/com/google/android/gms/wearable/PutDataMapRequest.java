// Stand-in for the Wear data layer (PutDataMapRequest): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

/** Builds a {@link PutDataRequest} from a {@link DataMap}; the path is not kept. */
public class PutDataMapRequest {

    private final DataMap dataMap = new DataMap();

    /**
     * The path is dropped here; in Play services it names the data item.
     */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest();
    }

    /** The map to fill; later changes do not affect requests already made. */
    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(dataMap.copy());
    }
}

// Stand-in for the Wear data layer (DataItem): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored data item, addressed as {@code wear://<node>/<path>}; read it via {@link DataMapItem}. */
public class DataItem {

    private final Uri uri;
    private final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap dataMap() {
        return dataMap;
    }
}

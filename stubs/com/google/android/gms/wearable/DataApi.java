// Stand-in for the Wear data layer (DataApi): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Puts data items, delivering them to the connected node's listeners. */
public interface DataApi {

    /** Result of a put. */
    interface DataItemResult extends Result {
    }

    /** Delivers the item to every created listener; fails when no node is connected. */
    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);
}

// Stand-in for the Wear data layer (NodeApi): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

/** Lists the connected nodes. */
public interface NodeApi {

    /** The nodes connected when the call was made. */
    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    /** One node while a listener service of this app is created, else none. */
    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}

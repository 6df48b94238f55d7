// Stand-in for the Wear data layer (ChannelApi): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Opens channels to a connected node. */
public interface ChannelApi {

    /** Reasons given to onInputClosed. */
    interface ChannelListener {
        int CLOSE_REASON_NORMAL = 0;
    }

    /** Result of opening: the channel, or null on failure. */
    interface OpenChannelResult extends Result {
        Channel getChannel();
    }

    /** Fails (null channel) when {@code nodeId} is not a connected node. */
    PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path);
}

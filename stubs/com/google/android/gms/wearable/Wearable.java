// Stand-in for the Wear data layer (Wearable): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Entry points of the data layer. */
public final class Wearable {

    public static final Api API = new Api("Wearable.API");
    /**
     * Handled in process here, not sent to another device.
     */
    public static final NodeApi NodeApi = new LocalDataLayer.Nodes();
    public static final DataApi DataApi = new LocalDataLayer.Data();
    public static final ChannelApi ChannelApi = new LocalDataLayer.Channels();

    private Wearable() {
    }
}

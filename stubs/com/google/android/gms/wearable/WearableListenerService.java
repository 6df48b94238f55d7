// Stand-in for the Wear data layer (WearableListenerService): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Receives data-layer events; while created it makes the peer node connected. */
public class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalDataLayer.register(this);
    }

    @Override
    public void onDestroy() {
        LocalDataLayer.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, unlike Play services, whose onBind returns one for event delivery.
        return null;
    }

    /** Data items changed; called on a worker thread. */
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** A channel was opened to this node; called on a worker thread. */
    public void onChannelOpened(Channel channel) {
    }

    /** The channel's input side was closed. */
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
    }
}

// Stand-in for Play services common (GoogleApiClient): not served by the registry; connecting to the local stand-in always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Client of the local Play services stand-in; connecting never fails. */
public class GoogleApiClient {

    /** Told when the client connects or is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when connecting fails (never, in this stand-in). */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Collects the APIs and listeners of a new client. */
    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        /** Every API is served locally, so nothing needs recording. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    /** Connects asynchronously; the callbacks are told on the main looper. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (markConnected()) {
                    notifyConnected();
                }
            }
        });
    }

    /** Connects at once and returns {@link ConnectionResult#SUCCESS}; callbacks run on the main looper. */
    public ConnectionResult blockingConnect() {
        // There is no main-thread check here, unlike Play services, whose blockingConnect throws
        // IllegalStateException when called on the UI thread.
        if (markConnected()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyConnected();
                }
            });
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    /** Returns true if this call changed the client from disconnected to connected. */
    private synchronized boolean markConnected() {
        if (connected) {
            return false;
        }
        connected = true;
        return true;
    }

    private void notifyConnected() {
        for (ConnectionCallbacks c : callbacks) {
            c.onConnected(null);
        }
    }
}

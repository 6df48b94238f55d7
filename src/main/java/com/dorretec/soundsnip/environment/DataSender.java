package com.dorretec.soundsnip.environment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Helper class to send data items to the watch via the DataApi.
 */
public class DataSender implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created on the first connect and reused afterwards.
     */
    private GoogleApiClient client;

    private Context context;

    /**
     * Requests not yet delivered. A request whose put fails stays here and is tried again on the
     * next sendRequest.
     */
    private ArrayList<PutDataRequest> pendingRequests;

    public DataSender(Context context) {
        this.context = context;
        this.pendingRequests = new ArrayList<>();
    }

    /**
     * Build a put-data request for a custom datamap
     * @param map data to send
     * @param path data item path
     */
    public static PutDataRequest buildPutDataRequest(DataMap map, String path) {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        DataMap data = dataMapRequest.getDataMap();
        data.putAll(map);
        return dataMapRequest.asPutDataRequest();
    }

    /**
     * connect() returns before the connection is established.
     */
    private void connect() {

        if (client == null) {
            client = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if (!client.isConnected()) {
            client.connect();
        }
    }

    /**
     * Send all requests we have pending that we want to sync
     * @return true if at least one request was sent
     */
    private boolean sendPendingRequests() {

        // Stays false when no node is connected or every put fails; the requests then remain
        // pending.
        boolean anySent = false;

        // send the pending requests
        NodeApi.GetConnectedNodesResult nodes =
                Wearable.NodeApi.getConnectedNodes(client).await();

        // await() blocks the calling thread, so this must not run on the main thread. A request
        // removed after a successful put to the first node is not sent to later nodes.
        for (Node node : nodes.getNodes()) {
            Iterator<PutDataRequest> requests = pendingRequests.iterator();
            while (requests.hasNext()) {
                PutDataRequest putDataRequest = requests.next();
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(client, putDataRequest).await();

                if (!result.getStatus().isSuccess()) {
                    Log.d("DataSender", "ERROR: failed to send DataMap");
                } else { // if we sent it, remove
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    requests.remove();
                    anySent = true;
                }
            }
        }
        return anySent;
    }

    /**
     * Nothing is sent from here; sending happens only inside sendRequest.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w("DataSender","MobileDataSender onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w("DataSender","MobileDataSender onConnectionFailed");
    }

    // public methods

    /**
     * Send custom datamap to all connected nodes
     * @param request request to send
     */
    public boolean sendRequest(PutDataRequest request){
        // Queued before sending so that a failed put leaves it for the next call.
        this.pendingRequests.add(request);
        this.connect();
        return this.sendPendingRequests();
    }
}

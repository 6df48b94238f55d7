/*
 * Runs each sync on the IntentService worker thread, where the blocking await and blockingConnect
 * calls are allowed. onHandleIntent checks the action and the pending folder, then broadcasts a
 * start and connects to the data layer. It sends every pending file to the first connected node,
 * disconnects, and broadcasts success or failure.
 */
package com.dorretec.soundsnip.w_sync;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorretec.soundsnip.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.List;

/**
 * Sends the watch's pending snips to the phone over the Wear data layer, one channel per snip, and
 * deletes each snip that arrived.
 */
public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    private void broadcast(int actionRes) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(actionRes)));
    }

    /**
     * @return true when every snip arrived at the node.
     */
    private boolean sendAll(GoogleApiClient client, String nodeId, File[] snips) {
        boolean allSent = true;
        for (File snip : snips) {
            Channel channel = Wearable.ChannelApi
                    .openChannel(client, nodeId, getString(R.string.wearable_data_sync_path)).await().getChannel();
            // A failed open leaves channel null, and that snip counts as not sent.
            boolean sent = channel != null && channel.sendFile(client, Uri.fromFile(snip)).await().isSuccess();
            // Closed whether or not the send worked, before the next snip opens its own channel.
            if (channel != null) {
                channel.close(client).await();
            }
            if (sent) {
                snip.delete();
            } else {
                Log.e("SyncService", "Could not send " + snip.getName());
                allSent = false;
            }
        }
        return allSent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !getString(R.string.intent_action_invoke_sync).equals(intent.getAction())) {
            return;
        }
        File[] snips = SyncStatus.getPendingDir(this).listFiles();
        // With no folder or no files, it returns without any broadcast, so listeners see neither a
        // start nor a result.
        if (snips == null || snips.length == 0) {
            return;
        }
        broadcast(R.string.intent_sync_started);

        GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        client.blockingConnect();
        List<Node> nodes = Wearable.NodeApi.getConnectedNodes(client).await().getNodes();
        // No connected node means failure without trying; with several nodes, only the first gets
        // the files.
        boolean synced = !nodes.isEmpty() && sendAll(client, nodes.get(0).getId(), snips);
        client.disconnect();

        broadcast(synced ? R.string.intent_sync_succeeded : R.string.intent_sync_failed);
    }
}

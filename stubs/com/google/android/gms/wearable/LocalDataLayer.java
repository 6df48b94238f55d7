// Stand-in for the Wear data layer (API implementations): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of created listener services and the local API implementations. */
final class LocalDataLayer {

    static final String TAG = "WearableStandIn";
    static final int SUCCESS = 0;
    static final int ERROR = 13;
    static final int TARGET_NODE_NOT_CONNECTED = 4000;
    static final String PEER_NODE_ID = "peer-node";
    static final String PEER_NODE_NAME = "Paired device";

    private static final CopyOnWriteArrayList<WearableListenerService> LISTENERS =
            new CopyOnWriteArrayList<WearableListenerService>();

    private LocalDataLayer() {
    }

    static void register(WearableListenerService service) {
        LISTENERS.addIfAbsent(service);
    }

    static void unregister(WearableListenerService service) {
        LISTENERS.remove(service);
    }

    /** Snapshot of the created listener services. */
    static List<WearableListenerService> listeners() {
        return new ArrayList<WearableListenerService>(LISTENERS);
    }

    /** The peer node is connected while at least one listener service is created. */
    static boolean isConnected(String nodeId) {
        return PEER_NODE_ID.equals(nodeId) && !LISTENERS.isEmpty();
    }

    static final class Nodes implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = LISTENERS.isEmpty()
                    ? Collections.<Node>emptyList()
                    : Collections.singletonList(new Node(PEER_NODE_ID, PEER_NODE_NAME));
            return PendingResult.<GetConnectedNodesResult>completed(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return new Status(SUCCESS);
                }
            });
        }
    }

    static final class Data implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, final PutDataRequest request) {
            return new PendingResult<DataItemResult>(new Callable<DataItemResult>() {
                @Override
                public DataItemResult call() {
                    List<WearableListenerService> targets = listeners();
                    // With no listener the put fails, and nothing is stored. The real DataApi
                    // keeps the item and syncs it once a node connects, and it skips onDataChanged
                    // when the data has not changed.
                    if (targets.isEmpty()) {
                        return itemResult(new Status(TARGET_NODE_NOT_CONNECTED));
                    }
                    DataItem item = new DataItem(request.dataMap().copy());
                    for (WearableListenerService l : targets) {
                        DataEventBuffer events = new DataEventBuffer(
                                Collections.singletonList(new DataEvent(item)));
                        try {
                            l.onDataChanged(events);
                        } catch (RuntimeException e) {
                            Log.w(TAG, "onDataChanged failed", e);
                        }
                    }
                    return itemResult(new Status(SUCCESS));
                }
            });
        }

        private static DataItemResult itemResult(final Status status) {
            return new DataItemResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            };
        }
    }

    static final class Channels implements ChannelApi {
        @Override
        public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
            final boolean ok = isConnected(nodeId);
            final Channel channel = ok ? new Channel(nodeId, path) : null;
            final Status status = new Status(ok ? SUCCESS : TARGET_NODE_NOT_CONNECTED);
            return PendingResult.<OpenChannelResult>completed(new OpenChannelResult() {
                @Override
                public Channel getChannel() {
                    return channel;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}

// Stand-in for the Wear data layer (Channel): not served by the registry; one-process data layer where the "other device" is this app's own WearableListenerService.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel to the peer node. {@link #sendFile} hands the file to each created listener
 * service, which takes it with {@link #receiveFile} from inside its onChannelOpened.
 */
public class Channel {

    /** One file being delivered, and the receives started for it. */
    private static final class Transfer {
        final Uri source;
        final List<PendingResult<Status>> receives = new CopyOnWriteArrayList<PendingResult<Status>>();

        Transfer(Uri source) {
            this.source = source;
        }
    }

    private final String nodeId;
    private final String path;
    private final Object sendLock = new Object();
    private volatile Transfer current;
    private volatile boolean closed;

    Channel(String nodeId, String path) {
        this.nodeId = nodeId;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sends a file: on a worker thread each created listener gets onChannelOpened, then
     * onInputClosed. Succeeds only if at least one listener received the file.
     */
    public PendingResult<Status> sendFile(GoogleApiClient client, final Uri file) {
        return new PendingResult<Status>(new Callable<Status>() {
            @Override
            public Status call() {
                return deliver(file);
            }
        });
    }

    /** Copies the file now being sent into {@code target}; fails if none is being sent. */
    public PendingResult<Status> receiveFile(GoogleApiClient client, final Uri target, final boolean append) {
        Transfer transfer = current;
        final Uri source = transfer == null ? null : transfer.source;
        PendingResult<Status> result = new PendingResult<Status>(new Callable<Status>() {
            @Override
            public Status call() {
                return copy(source, target, append);
            }
        });
        if (transfer != null) {
            transfer.receives.add(result);
        }
        return result;
    }

    /** Closes the channel; later sends fail. */
    public PendingResult<Status> close(GoogleApiClient client) {
        // This only sets the flag, so no listener's onChannelClosed is called, unlike the real
        // data layer, which tells the peer when a channel closes.
        closed = true;
        return PendingResult.completed(new Status(LocalDataLayer.SUCCESS));
    }

    private Status deliver(Uri file) {
        if (closed) {
            return new Status(LocalDataLayer.ERROR);
        }
        List<WearableListenerService> targets = LocalDataLayer.listeners();
        if (targets.isEmpty()) {
            return new Status(LocalDataLayer.TARGET_NODE_NOT_CONNECTED);
        }
        boolean copied = false;
        synchronized (sendLock) {
            for (WearableListenerService l : targets) {
                Transfer transfer = new Transfer(file);
                current = transfer;
                try {
                    l.onChannelOpened(this);
                } catch (RuntimeException e) {
                    Log.w(LocalDataLayer.TAG, "onChannelOpened failed", e);
                } finally {
                    current = null;
                }
                // Input ends once this listener's receives are done.
                for (PendingResult<Status> r : transfer.receives) {
                    copied |= r.await().isSuccess();
                }
                try {
                    l.onInputClosed(this, 0, 0);
                } catch (RuntimeException e) {
                    Log.w(LocalDataLayer.TAG, "onInputClosed failed", e);
                }
            }
        }
        return new Status(copied ? LocalDataLayer.SUCCESS : LocalDataLayer.ERROR);
    }

    private static Status copy(Uri source, Uri target, boolean append) {
        if (source == null) {
            return new Status(LocalDataLayer.ERROR);
        }
        try (InputStream in = new FileInputStream(toFile(source));
             OutputStream out = new FileOutputStream(toFile(target), append)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new Status(LocalDataLayer.SUCCESS);
        } catch (IOException | RuntimeException e) {
            Log.w(LocalDataLayer.TAG, "file transfer failed", e);
            return new Status(LocalDataLayer.ERROR);
        }
    }

    private static File toFile(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        throw new IOException("not a file uri: " + uri);
    }

    @Override
    public String toString() {
        return "Channel{" + nodeId + ", " + path + "}";
    }
}

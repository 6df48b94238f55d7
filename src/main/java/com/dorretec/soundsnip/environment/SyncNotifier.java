package com.dorretec.soundsnip.environment;

import android.content.Context;

import com.dorretec.soundsnip.R;
import com.google.android.gms.wearable.DataMap;

/**
 * Send a sync result UI message to the watch.
 */
public class SyncNotifier {

    // member
    private DataSender sender;

    private Context context;

    /**
     * Each notifier owns its own DataSender, and with it its own pending queue and API client.
     */
    public SyncNotifier(Context context) {
        this.sender = new DataSender(context);
        this.context = context;
    }

    /**
     * Send the proper UI message for transmission result
     * @param success whether the sync succeeded
     */
    public void notifySyncResult(boolean success) {
        // Exactly one of the success or fail keys is set.
        DataMap map = new DataMap();
        if (success) {
            map.putBoolean(
                    context.getString(R.string.key_sync_success),
                    true);
        }
        else {
            map.putBoolean(
                    context.getString(R.string.key_sync_fail),
                    true);
        }

        // add a timestamp
        map.putLong("TimeStamp", System.currentTimeMillis());
        // The timestamp makes each map differ, so repeating the same result still changes the data
        // item.
        sender.sendRequest(DataSender.buildPutDataRequest(map, context.getString(R.string.status_message_sync_path)));
    }

}

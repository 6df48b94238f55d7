package com.dorretec.soundsnip.environment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Monitors foreground apps
 */

@TargetApi(21)
public class AudioAppMonitor {

    /**
     * Packages listed here are never tracked: isTrackable returns false for them, so their events
     * are ignored even with record permission.
     */
    private static final String[] ALLOWED_PACKAGES = {"com.dorretec.soundsnip",
                                                        "com.miui.home",
                                                        "com.android.settings"};

    // POJO
    public class ForegroundEvent {

        private long timeStamp = 0;
        private String packageName;
        private int eventType; // 0 == null, 1 == moveToForeground, 2 == move to background

        public ForegroundEvent(long timeStamp, String packageName, int eventType) {
            this.timeStamp = timeStamp;
            this.packageName = packageName;
            this.eventType = eventType;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getEventType() {
            return eventType;
        }
    }

    private UsageStatsManager usageStats;

    private Context context;

    /**
     * Most recent accepted event. Its timestamp filters out events already seen, so repeated calls
     * within the 3 second window do not report the same change twice.
     */
    private ForegroundEvent lastEvent = null;

    @TargetApi(21)
    public AudioAppMonitor(Context context) {
        this.context = context;
        usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * Helper method for event filtering
     */
    private boolean isRecordingEvent(UsageEvents.Event event) {
        // With no previous event the timestamp bound is 0, so every event passes that test.
        return  // has audio recording permission
                hasRecordPermission(event.getPackageName()) &&
                // only younger than last event
                event.getTimeStamp() > (lastEvent == null ? 0 : lastEvent.getTimeStamp()) &&
                // apps that do not need to be tracked
                isTrackable(event.getPackageName());
    }

    private boolean isTrackable(String packageName){
        for(String allowedPackageName : ALLOWED_PACKAGES){
            if(allowedPackageName.equals(packageName)) return false;
        }
        return true;
    }

    private boolean hasRecordPermission(String packageName) {
        return context.getPackageManager()
                .checkPermission(Manifest.permission.RECORD_AUDIO, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Query the last usage events from now to max 3seconds ago
     */
    private UsageEvents queryRecentEvents(){
        // Only the last 3000 ms are queried, so calls must come at least that often to catch every
        // foreground change.
        return usageStats.queryEvents(System.currentTimeMillis() - 3000, System.currentTimeMillis());
    }

    /**
     * Find out what microphone recording state user is currently in
     * @return
     *   2 = start
     *   3 = stop
     *   1 if unchanged since last call
     */
    public int checkRecordingState() {

        UsageEvents events = queryRecentEvents();
        UsageEvents.Event recentEvent = new UsageEvents.Event(); // one reused empty event we can use
        // 1 means unchanged; it stays 1 when no event in the window passes the filters.
        int analyzedEventType = 1;

        // only the last matching event survives this search
        while (events.hasNextEvent()) {

            events.getNextEvent(recentEvent);

            // if is foreground or background event of valid not-system rec-permitted app
            if ((recentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND || recentEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) &&
                    hasRecordPermission(recentEvent.getPackageName()) &&
                    isRecordingEvent(recentEvent)) {
                lastEvent = new ForegroundEvent(
                        recentEvent.getTimeStamp(),
                        recentEvent.getPackageName(),
                        recentEvent.getEventType()
                );
                // Moving to the foreground maps to 2 (start), moving to the background to 3 (stop).
                if (lastEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) analyzedEventType = 2;
                if (lastEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) analyzedEventType = 3;
            }
        }
        return analyzedEventType;
    }

    /**
     * Null until the first matching event has been seen.
     */
    public ForegroundEvent getLastEvent() {
        return lastEvent;
    }
}

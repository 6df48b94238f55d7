package com.dorretec.soundsnip.environment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorretec.soundsnip.R;

import java.util.Calendar;

/**
 * Schedule or cancel daily alarms
 */
public class DailyAlarmScheduler {

    private Context context;

    public DailyAlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Generate the correct pending intent for alarm
     */
    private PendingIntent buildPendingIntent() {

        // FLAG_CANCEL_CURRENT with the fixed request code 23235 replaces any earlier
        // PendingIntent; schedule and cancel both depend on building this same intent.
        // cancel an existing pending intent and create a new one
        return PendingIntent.getBroadcast(context,
                23235, createTriggerIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Get right intent for alarm trigger
     */
    private Intent createTriggerIntent() {
        Intent triggerIntent = new Intent();
        triggerIntent.setAction(context.getString(R.string.broadcastaction_trigger_instant_launch));
        return triggerIntent;
    }

    /**
     * Next 7:00am
     */
    private Calendar getNextTriggerTime() {

        // get the right time for trigger
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: at 6:30 the trigger is 7:00 today, at 8:15 it is 7:00 tomorrow. Seconds and
        // milliseconds are kept from the current time.
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        // Only a time already past moves to the next day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DATE,1);
        return calendar;
    }

    public void schedule() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device, so the alarm is delivered at the next wake. It repeats
        // every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC,
                getNextTriggerTime().getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                buildPendingIntent());
    }

    /**
     * Cancels the daily alarm by passing an equal broadcast intent.
     */
    public void cancel() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent());
    }


}

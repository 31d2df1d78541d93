/*
 * Schedules, cancels and handles a repeating alarm that hands work to
 * OfflineProjectTaskFetchService each time it fires.
 */
package me.twig.twigme.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import me.twig.twigme.services.OfflineProjectTaskFetchService;

/**
 * Runs OfflineProjectTaskFetchService again while project pages wait to be stored offline: the
 * repeating alarm is set when the pages are queued, and the service cancels it when none is left.
 */
public class OfflineProjectTasksFormFetchAlarmReceiver extends BroadcastReceiver {

    private static final long FETCH_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no extras, so every run starts the same way.
        OfflineProjectTaskFetchService.enqueueWork(context, new Intent());
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run comes about one interval after this call, on the elapsed-time clock that
        // keeps counting in sleep; the system may shift runs to batch them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FETCH_INTERVAL, FETCH_INTERVAL, getAlarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private PendingIntent getAlarmIntent(Context context) {
        // CardInteractionSyncAlarmReceiver also uses request code 0, but the target classes
        // differ, so the two PendingIntents and their alarms stay separate, and cancelAlarm here
        // matches only this receiver's alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, OfflineProjectTasksFormFetchAlarmReceiver.class), 0);
    }
}

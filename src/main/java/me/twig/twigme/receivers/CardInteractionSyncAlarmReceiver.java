/*
 * Schedules, cancels and handles a repeating alarm that hands work to SyncCardInteractionService
 * each time it fires.
 */
package me.twig.twigme.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import me.twig.twigme.services.SyncCardInteractionService;

/**
 * Runs SyncCardInteractionService again while form submits wait in the offline queue: the repeating
 * alarm is set when a submit is queued, and the service cancels it when nothing is left to sync.
 */
public class CardInteractionSyncAlarmReceiver extends BroadcastReceiver {

    private static final long SYNC_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no extras, so every run starts the same way.
        SyncCardInteractionService.enqueueWork(context, new Intent());
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-time clock keeps counting in sleep and ignores wall-clock changes; the first
        // run comes about one interval after this call, and the system may shift runs to batch
        // them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SYNC_INTERVAL, SYNC_INTERVAL, getAlarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private PendingIntent getAlarmIntent(Context context) {
        // Built the same way on every call, so cancelAlarm matches the alarm setAlarm registered,
        // and a second setAlarm replaces it instead of adding another.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, CardInteractionSyncAlarmReceiver.class), 0);
    }
}

/*
 * Decides whether the app is out of sight by scanning the running processes for a foreground one
 * that carries the app's package. Any such process means the app is on screen; no list or no match
 * means it is in the background.
 */
package me.twig.twigme.gcm;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells the push listener whether the app is on screen, so that it can hand a message to the open
 * screen instead of raising a notification.
 */
public class NotificationUtils {

    /**
     * True unless one of the app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may give null. That case falls through to true, as does an empty
        // list.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}

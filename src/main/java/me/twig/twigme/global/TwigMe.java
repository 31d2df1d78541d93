/*
 * Stores the application context in a static field on start-up. On Android O and later it also
 * registers the high-importance notification channel, with lights and vibration, that
 * notifications are posted to.
 */
package me.twig.twigme.global;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import me.twig.twigme.api.Constants;

/**
 * The application. Keeps its own context for the classes that read settings and stored data
 * without one of their own (Constants, ConfigHelper).
 */
public class TwigMe extends Application {

    /**
     * Null until onCreate has run; getAppContext returns it as is, so callers that run earlier get
     * null.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The push listener's notifications go to this channel; only a business push makes it,
        // so it is made here for the chat notifications, with the same settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, Constants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            // The array alternates wait and vibrate durations in milliseconds, starting with a
            // wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}

package me.twig.twigme.global;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps its own context for the classes that read settings and stored data
 * without one of their own (Constants, ConfigHelper).
 */
public class TwigMe extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

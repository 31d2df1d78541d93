/*
 * Static wrappers that pass a tag and a message, plus an optional throwable for errors, to
 * android.util.Log at error, info or debug level.
 */
package me.twig.twigme.logger;

/**
 * The app's logger: hands each message on to android.util.Log.
 */
public final class Log {

    public static void e(String tag, String msg) {
        // A null message reaches android.util.Log as the text "null".
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}

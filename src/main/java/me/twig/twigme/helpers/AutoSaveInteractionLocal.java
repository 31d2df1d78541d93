/*
 * Runs a repeating autosave of an interaction draft into the local database, keyed by a URL.
 * startAutoSave records the activity and URL in static fields and schedules a Runnable on a
 * Handler. Each run launches an AsyncTask that asks the activity for its JSON, stores it through
 * AutoSaveInteractionDbHelper, and then reposts the same Runnable, so a save starts 5 seconds
 * after the previous one finishes. stopAutoSave ends the chain by removing and nulling the
 * Runnable. deleteInteraction sets a stopped flag so a save already in flight does not write the
 * draft back.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SyncDataModel;

public final class AutoSaveInteractionLocal {
    /**
     * saveInteraction and deleteInteraction use this as their Context, so startAutoSave must have
     * run first. getExistingInteraction takes its own Context instead.
     */
    private static InteractionActivity interactionActivity;
    static String url;
    /**
     * Delay in milliseconds, passed to postDelayed both for the first run and after each completed
     * save.
     */
    static int runAgainAfter = 5000;
    static Handler autoSaveHandler = new Handler();
    static Runnable autoSaveRunnable;
    /**
     * Checked only inside doInBackground. It blocks writes but does not stop the timer.
     */
    static boolean stopped = false;

    /**
     * Opens and closes its own helper, and returns null if no draft exists or the read fails.
     */
    public static SyncDataModel getExistingInteraction(Context ctx, String url) {
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        SyncDataModel autoSavedData = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(ctx);
            autoSaveInteractionDbHelper.open();
            autoSavedData = autoSaveInteractionDbHelper.getAutoSavedData(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }

        }
        return autoSavedData;
    }

    public static SyncDataModel saveInteraction(String url, String json) {
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        SyncDataModel userContextData = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(interactionActivity);
            autoSaveInteractionDbHelper.open();
            autoSaveInteractionDbHelper.createAutoSaveEntry(url, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }

        }
        return userContextData;
    }

    /**
     * Setting stopped first keeps a background task that is already running from saving again
     * after the row is removed. The Runnable keeps firing, and skipping saves, until stopAutoSave
     * runs, or startAutoSave runs and clears the flag.
     */
    public static void deleteInteraction(String url) {
        stopped = true;
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(interactionActivity);
            autoSaveInteractionDbHelper.open();
            autoSaveInteractionDbHelper.deleteAutoSavedEntry(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }

        }
    }

    public static void startAutoSave(InteractionActivity interactionActivity, String url) {
        stopped = false;
        AutoSaveInteractionLocal.url = url;
        AutoSaveInteractionLocal.interactionActivity = interactionActivity;
        // Cancels any earlier Runnable before making a new one, so repeated calls leave only one
        // save chain pending.
        AutoSaveInteractionLocal.stopAutoSave();
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("TwigMe", "Interaction Data Runnable: INITIATE");
                startAsyncTask();
            }
        };
        autoSaveHandler.postDelayed(autoSaveRunnable, runAgainAfter);
    }

    public static void startAsyncTask() {
        new AutoSaveInteractionInBackground(interactionActivity).execute();
    }

    public static void stopAutoSave() {
        if (autoSaveRunnable != null) {
            autoSaveHandler.removeCallbacks(autoSaveRunnable);
            autoSaveRunnable = null;
        }
        Log.e("TwigMe", "Interaction Data Runnable: STOPPED");

    }

    public static class AutoSaveInteractionInBackground extends AsyncTask<String, String, String> {
        InteractionActivity parentActivity;

        public AutoSaveInteractionInBackground(InteractionActivity activity) {
            parentActivity = activity;
        }

        @SuppressWarnings("ResourceType")
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showToolBarProgressBar(true);
            Log.e("TwigMe", "Interaction Data background thread : STARTED");
        }

        /**
         * Runs off the main thread and calls the activity's autoSaveData there. A null result or a
         * stopped flag skips the write.
         */
        protected String doInBackground(String... params) {
            String json = parentActivity.autoSaveData();
            Log.e("TwigMe", "Interaction Data background thread : RECEIVED : " + (json != null ? json : "NULL"));
            if (json != null && !stopped) {
                AutoSaveInteractionLocal.saveInteraction(AutoSaveInteractionLocal.url, json);
            }
            return null;
        }

        protected void onPostExecute(String result) {

            parentActivity.showToolBarProgressBar(false);
            // Reposts only while the Runnable is still set. After stopAutoSave nulls it, the task
            // that finishes last does not schedule another run.
            if (autoSaveRunnable != null) {
                autoSaveHandler.postDelayed(autoSaveRunnable, runAgainAfter);
            }
            Log.e("TwigMe", "Interaction Data background thread : INITIATE : AFTER POSTEXECUTE");
        }
    }
}
